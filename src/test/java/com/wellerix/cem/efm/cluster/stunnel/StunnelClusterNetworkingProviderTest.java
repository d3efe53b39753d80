/*
 * Exercises the stunnel networking provider against real stunnel processes, which it finds as live
 * descendants of the test JVM whose command line names the conf file. launchAndStop builds the
 * provider, expects exactly one such process, runs the test's checks on the addresses the provider
 * reports, destroys it, and expects no process left. It then returns the written configuration for
 * string checks. The tests cover a conf generated from the member list, a conf taken from manual
 * member overrides, and refusals on bad settings. Each test picks ports with freePort and names
 * its own conf file so that runs do not collide.
 */
package com.wellerix.cem.efm.cluster.stunnel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.cem.efm.cluster.AddressPort;
import com.wellerix.cem.efm.cluster.ClusterConfiguration;
import com.wellerix.cem.efm.cluster.ClusterNetworkingConfigurer;
import com.wellerix.cem.efm.cluster.ClusterProperties;
import com.wellerix.cem.efm.cluster.ClusterProperties.StunnelProperties.ManualEntry;
import com.wellerix.cem.efm.cluster.ServerDetailsProvider;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.core.io.ClassPathResource;

class StunnelClusterNetworkingProviderTest {

    @Test
    void writesServerAndClientServicesFromTheMemberList() throws Exception {
        // hz is the Hazelcast bind port, server1 and server2 are the two members' tunnel server
        // ports, and client is the first local proxy client port.
        final int hz = freePort(), server1 = freePort(), server2 = freePort(), client = freePort();
        final ClusterProperties properties = properties("generated", client);
        properties.setAddress("127.0.0.1:" + hz);
        // The list is given in an order that may differ from the sorted one, so the test works out
        // the expected positions instead of assuming them.
        properties.setMembers(List.of("127.0.0.1:" + server2, "127.0.0.1:" + server1));
        properties.setMemberAddress("127.0.0.1:" + server1);
        // members are sorted, so the client ports follow the sorted member order on every node
        final boolean firstIsThis = ("127.0.0.1:" + server1).compareTo("127.0.0.1:" + server2) < 0;
        final int thisClient = firstIsThis ? client : client + 1, otherClient = firstIsThis ? client + 1 : client;

        final String conf = launchAndStop(properties, provider -> {
            assertThat(provider.getBindAddress()).isEqualTo(new AddressPort("127.0.0.1", hz));
            // The reported member address is this node's local tunnel client port on localhost,
            // not its tunnel server address.
            assertThat(provider.getMemberAddress()).isEqualTo(new AddressPort("localhost", thisClient));
            assertThat(provider.getClusterMembers()).containsExactlyInAnyOrder(new AddressPort("localhost", client), new AddressPort("localhost", client + 1));
        });
        // The conf holds a server section for this node only, accepting on its own tunnel server
        // and forwarding to Hazelcast. It also holds a client section for the peer only, accepting
        // on the peer's local client port and connecting to the peer's tunnel server, with checkIP
        // taken from that server's host.
        assertThat(conf).contains("foreground=yes", "[hazelcast-server-" + (firstIsThis ? 1 : 2) + "]", "accept=127.0.0.1:" + server1,
                "connect=127.0.0.1:" + hz, "[hazelcast-client-" + (firstIsThis ? 2 : 1) + "]", "client=yes",
                "accept=localhost:" + otherClient, "connect=127.0.0.1:" + server2, "checkIP=127.0.0.1", "verifyChain=yes", "cert=", "key=", "CAFile=");
    }

    @Test
    void memberOverridesReplaceTheGeneratedNetworking() throws Exception {
        final int hz = freePort(), server = freePort(), client = freePort();
        final ClusterProperties properties = properties("overridden", client);
        // These members must not reach the conf once overrides are set; the doesNotContain check
        // below proves it.
        properties.setMembers(List.of("127.0.0.1:1", "127.0.0.1:2"));
        // The first entry carries the bind address and this node's addresses. The second is a peer
        // written to the conf. The third is a peer listed as a cluster member but left out of the
        // conf, so there is no client section 3 and no 10.0.0.3.
        properties.getStunnel().setMemberOverrides(List.of(
                entry("127.0.0.1:" + hz, "127.0.0.1:" + server, "localhost:" + client, true),
                entry(null, "localhost:" + server, "localhost:" + (client + 1), true),
                entry(null, "10.0.0.3:7000", "localhost:7001", false)));

        final String conf = launchAndStop(properties, provider -> {
            assertThat(provider.getBindAddress()).isEqualTo(new AddressPort("127.0.0.1", hz));
            assertThat(provider.getMemberAddress()).isEqualTo(new AddressPort("localhost", client));
            // Here member order follows the override list, so containsExactly is used rather than
            // the any-order match of the generated case.
            assertThat(provider.getClusterMembers()).extracting(AddressPort::toString)
                    .containsExactly("localhost:" + client, "localhost:" + (client + 1), "localhost:7001");
        });
        // ":1\n" and ":2\n" would match the ignored member ports at the end of a conf line.
        assertThat(conf).contains("[hazelcast-server-1]", "accept=127.0.0.1:" + server, "connect=127.0.0.1:" + hz,
                "[hazelcast-client-2]", "accept=localhost:" + (client + 1), "connect=localhost:" + server, "checkIP=localhost")
                .doesNotContain("hazelcast-client-3", "10.0.0.3", ":1\n", ":2\n");
    }

    @Test
    void refusedClusterConfigurations() throws Exception {
        final ClusterProperties noMembers = new ClusterProperties();
        noMembers.setEnabled(true);
        final ServerProperties serverProperties = new ServerProperties();
        // With only the enabled flag set, building the Hazelcast config through the networking
        // configurer fails for lack of a member list.
        assertThatThrownBy(() -> new ClusterConfiguration().hazelcastConfig(noMembers, List.of(new ClusterNetworkingConfigurer(noMembers,
                serverProperties, new ServerDetailsProvider(serverProperties), Optional.empty()))))
                .hasMessage("TCP discovery requires a static list of cluster member node addresses");

        final ClusterProperties stunnel = properties("refused", freePort());
        stunnel.setDiscovery(ClusterProperties.DiscoveryMechanism.MULTICAST);
        // Multicast discovery is refused by the provider constructor itself.
        assertThatThrownBy(() -> new StunnelClusterNetworkingProvider(stunnel, new ServerDetailsProvider(serverProperties), new StunnelProcessLauncher()))
                .hasMessage("Stunnel is only compatible with TCP_IP discovery");

        stunnel.setDiscovery(ClusterProperties.DiscoveryMechanism.TCP_IP);
        // The test never creates a file at this path, so the executable check fails.
        stunnel.getStunnel().setCommand(new File("target/no-stunnel-here").getAbsolutePath());
        assertThatThrownBy(() -> new StunnelClusterNetworkingProvider(stunnel, new ServerDetailsProvider(serverProperties), new StunnelProcessLauncher()))
                .hasMessageStartingWith("Stunnel is required to secure cluster, but executable command '" + stunnel.getStunnel().getCommand() + "' could not be verified.");
        // A failed verification leaves no stunnel process running for this conf file.
        assertThat(stunnelProcesses(stunnel.getStunnel().getConfFile())).isEmpty();
    }

    /**
     * Lets each test pass a lambda that runs its checks while the provider and its stunnel process
     * are live.
     */
    interface ProviderCheck {
        void check(StunnelClusterNetworkingProvider provider);
    }

    /** Starts the provider (which launches stunnel), checks it, stops it and returns the written configuration. */
    private static String launchAndStop(ClusterProperties properties, ProviderCheck check) throws Exception {
        // Taken before construction so the process and the written file can be found by this path
        // afterwards.
        final String confFile = properties.getStunnel().getConfFile();
        final StunnelClusterNetworkingProvider provider = new StunnelClusterNetworkingProvider(properties,
                new ServerDetailsProvider(new ServerProperties()), new StunnelProcessLauncher());
        try {
            assertThat(stunnelProcesses(confFile)).hasSize(1);
            check.check(provider);
        } finally {
            // Runs even when a check fails, so the stunnel process does not outlive the test.
            provider.destroy();
        }
        assertThat(stunnelProcesses(confFile)).isEmpty();
        // The file is read after destroy and is still on disk.
        return Files.readString(Path.of(confFile));
    }

    /**
     * Only live descendants of this JVM count. A process whose command line the OS does not expose
     * gives an empty Optional, and the empty string it falls back to never matches a conf path.
     */
    static List<ProcessHandle> stunnelProcesses(String confFile) {
        return ProcessHandle.current().descendants().filter(ProcessHandle::isAlive)
                .filter(p -> p.info().commandLine().orElse("").contains(confFile)).toList();
    }

    /**
     * Builds enabled cluster and stunnel properties for a conf file under target named after the
     * test. The cert, key and CA file come from test classpath resources, and the cert doubles as
     * CA file. ClassPathResource.getFile needs the resources to be on the file system.
     */
    static ClusterProperties properties(String name, int clientPortStart) throws Exception {
        final ClusterProperties properties = new ClusterProperties();
        properties.setEnabled(true);
        final ClusterProperties.StunnelProperties stunnel = new ClusterProperties.StunnelProperties();
        stunnel.setEnabled(true);
        stunnel.setConfFile(new File("target/stunnel-" + name + ".conf").getAbsolutePath());
        stunnel.setCert(new ClassPathResource("stunnel/cert.pem").getFile().getPath());
        stunnel.setCaFile(stunnel.getCert());
        stunnel.setKey(new ClassPathResource("stunnel/key.pem").getFile().getPath());
        stunnel.setStartupVerificationDelay(Duration.ofSeconds(1));
        // Local client ports count up from this value, one per member: the tests expect client and
        // client + 1.
        stunnel.setProxyClientPortStart(clientPortStart);
        properties.setStunnel(stunnel);
        return properties;
    }

    /**
     * With included set to false, the entry is left out of the stunnel conf but still counts as a
     * cluster member, as the override test shows.
     */
    private static ManualEntry entry(String bind, String tunnelServer, String tunnelClient, boolean included) {
        final ManualEntry entry = new ManualEntry();
        entry.setBindAddress(bind);
        entry.setTunnelServerAddress(tunnelServer);
        entry.setTunnelClientAddress(tunnelClient);
        entry.setIncludeInStunnelConf(included);
        return entry;
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port, and the socket is closed before the number is
        // returned. Another process may take the port before stunnel binds it, and client + 1 is
        // never checked as free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
