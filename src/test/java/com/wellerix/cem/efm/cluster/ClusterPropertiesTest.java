/*
 * Unit tests of the cluster settings. They cover the parsing of address and port strings,
 * including bracketed IPv6 and bare hosts. They also cover how ClusterProperties derives the
 * Hazelcast port, the order of member addresses and the quorum size.
 */
package com.wellerix.cem.efm.cluster;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterPropertiesTest {

    @Test
    void addressPortParsing() {
        // Surrounding whitespace is ignored, and this plain name reports isHostname. On the lines
        // below, localhost reports isIP.
        final AddressPort hostPort = AddressPort.fromString(" node-1.example:5701 ");
        assertThat(hostPort.getAddress()).isEqualTo("node-1.example");
        assertThat(hostPort.getPort()).isEqualTo(5701);
        assertThat(hostPort.isHostname()).isTrue();
        assertThat(hostPort).hasToString("node-1.example:5701").isEqualTo(new AddressPort("node-1.example", 5701));

        final AddressPort ip = AddressPort.fromString("127.0.0.1");
        assertThat(ip.getPort()).isNull();
        assertThat(ip.isIP()).isTrue();
        assertThat(AddressPort.fromString("localhost").isIP()).isTrue();

        final AddressPort v6 = AddressPort.fromString("[::1]:5702");
        assertThat(v6.getAddress()).isEqualTo("::1");
        assertThat(v6.getPort()).isEqualTo(5702);
        assertThat(v6).hasToString("[::1]:5702");
        // Without brackets the colons belong to the IPv6 address, so no port is read. With a null
        // address, isIP returns null rather than false.
        assertThat(AddressPort.fromString("::1").getPort()).isNull();
        assertThat(new AddressPort(null, 1).isIP()).isNull();

        assertThatThrownBy(() -> AddressPort.fromString("host:port")).isInstanceOf(IllegalArgumentException.class);

        final ClusterProperties properties = new ClusterProperties();
        assertThat(properties.getHazelcastPort()).isEqualTo(ClusterProperties.DEFAULT_PORT);
        properties.setAddress("127.0.0.1:5801");
        assertThat(properties.getHazelcastPort()).isEqualTo(5801);
        properties.setMembers(List.of("127.0.0.1:5802", "127.0.0.1:5801"));
        // Member addresses come back sorted by port, not in the order they were set.
        assertThat(properties.getClusterMemberAddressPorts()).extracting(AddressPort::getPort).containsExactly(5801, 5802);
    }

    @Test
    void quorumIsTheMajorityAndAtLeastTwo() {
        final ClusterProperties properties = new ClusterProperties();
        assertThat(properties.getQuorumSize()).isEqualTo(2);
        // Each pair is a member count and its expected quorum: a majority, count / 2 + 1, but
        // never below 2. For example, 4 members give 3 and 1 member gives 2.
        for (int[] membersQuorum : new int[][]{{0, 2}, {1, 2}, {3, 2}, {4, 3}, {5, 3}}) {
            properties.setMembers(Collections.nCopies(membersQuorum[0], "127.0.0.1"));
            assertThat(properties.getQuorumSize()).isEqualTo(membersQuorum[1]);
        }
        // A quorum of 0 falls back to the computed majority of the five members set last. A
        // positive value is used as given.
        properties.setQuorumSize(0);
        assertThat(properties.getQuorumSize()).isEqualTo(3);
        properties.setQuorumSize(4);
        assertThat(properties.getQuorumSize()).isEqualTo(4);
    }
}
