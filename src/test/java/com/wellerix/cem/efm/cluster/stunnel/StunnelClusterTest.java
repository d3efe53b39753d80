/*
 * Starts two full application nodes with stunnel enabled, using the ClusterTest helpers, and
 * checks that they form a Hazelcast cluster whose member addresses are the local tunnel client
 * ports. It also checks that each node runs exactly one stunnel process with its own conf file,
 * and that closing the contexts stops those processes.
 */
package com.wellerix.cem.efm.cluster.stunnel;

import static com.wellerix.cem.efm.cluster.ClusterTest.freeLoopbackAddresses;
import static com.wellerix.cem.efm.cluster.ClusterTest.startNodes;
import static com.wellerix.cem.efm.cluster.stunnel.StunnelClusterNetworkingProviderTest.stunnelProcesses;
import static org.assertj.core.api.Assertions.assertThat;

import com.hazelcast.cluster.Member;
import com.hazelcast.core.HazelcastInstance;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ClassPathResource;

class StunnelClusterTest {

    @Test
    void twoNodesJoinThroughTheirTunnels() throws Exception {
        final List<String> tunnelServers = freeLoopbackAddresses(2), hazelcastAddresses = freeLoopbackAddresses(2);
        final int clientPortStart = StunnelClusterNetworkingProviderTest.freePort();
        final String cert = new ClassPathResource("stunnel/cert.pem").getFile().getPath();
        // The {member} placeholder is passed through unchanged to the nodes; the test then expects
        // one conf file per node.
        final String confFile = new File("target/stunnel-node-{member}.conf").getAbsolutePath();
        final List<ConfigurableApplicationContext> nodes = startNodes(tunnelServers, hazelcastAddresses,
                "--efm.cluster.stunnel.enabled=true", "--efm.cluster.stunnel.confFile=" + confFile,
                "--efm.cluster.stunnel.cert=" + cert, "--efm.cluster.stunnel.caFile=" + cert,
                "--efm.cluster.stunnel.key=" + new ClassPathResource("stunnel/key.pem").getFile().getPath(),
                "--efm.cluster.stunnel.proxyClientPortStart=" + clientPortStart, "--efm.cluster.stunnel.startupVerificationDelay=1s");
        final List<String> confFiles = tunnelServers.stream().map(member -> confFile.replace("{member}", member.replace(':', '-'))).toList();
        try {
            for (ConfigurableApplicationContext node : nodes) {
                // members are known by their local tunnel client ports, so Hazelcast's traffic goes through stunnel
                assertThat(node.getBean(HazelcastInstance.class).getCluster().getMembers()).extracting(Member::getAddress)
                        .extracting(address -> address.getPort()).containsExactlyInAnyOrder(clientPortStart, clientPortStart + 1);
            }
            for (String file : confFiles) {
                assertThat(stunnelProcesses(file)).hasSize(1);
                // With two members, each node's conf needs exactly one server section, for itself,
                // and one client section, for its peer.
                assertThat(Files.readString(Path.of(file))).containsOnlyOnce("[hazelcast-server-").containsOnlyOnce("[hazelcast-client-");
            }
        } finally {
            // Closing in finally stops the nodes even when an assertion fails; the check after it
            // confirms their stunnel processes died with them.
            nodes.forEach(ConfigurableApplicationContext::close);
        }
        confFiles.forEach(file -> assertThat(stunnelProcesses(file)).isEmpty());
    }
}
