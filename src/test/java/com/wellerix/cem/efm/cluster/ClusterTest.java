/*
 * Runs two complete application nodes with clustering enabled inside one JVM. It checks that they
 * join one Hazelcast cluster, that the oldest member is leader, and that agent state reported to
 * one node can be read from the other. It also checks that leadership moves when the leader stops.
 * Three public static helpers pick free loopback ports, start several nodes in parallel and poll a
 * condition until it holds.
 */
package com.wellerix.cem.efm.cluster;

import static org.assertj.core.api.Assertions.assertThat;

import com.hazelcast.core.HazelcastInstance;
import com.wellerix.cem.efm.EfmApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Two clustered nodes of the whole application in this JVM, on loopback.
 */
public class ClusterTest {

    @Test
    void twoNodesFormOneClusterSharingAgentsAndTheOldestLeads() throws Exception {
        final List<String> members = freeLoopbackAddresses(2);
        final List<ConfigurableApplicationContext> nodes = startNodes(members, members);
        try {
            nodes.forEach(node -> assertThat(node.getBean(HazelcastInstance.class).getCluster().getMembers()).hasSize(2));
            // Hazelcast lists members oldest first, so the node that finds itself first in its own
            // member list is the oldest.
            final ConfigurableApplicationContext oldest = nodes.stream().filter(node -> node.getBean(HazelcastInstance.class)
                    .getCluster().getMembers().iterator().next().localMember()).findFirst().orElseThrow();
            // With two nodes, the other node is at whichever index the oldest does not hold.
            final ConfigurableApplicationContext other = nodes.get(nodes.indexOf(oldest) == 0 ? 1 : 0);
            assertThat(oldest.getBean(ClusterContext.class).isLeader()).isTrue();
            assertThat(other.getBean(ClusterContext.class).isLeader()).isFalse();

            // an agent's heartbeat to one node shows in the other's monitor
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream heartbeat = new DataOutputStream(bytes);
            // The heartbeat is written as binary fields with DataOutputStream, and writeUTF puts
            // each string's length before it.
            heartbeat.writeShort(1);
            heartbeat.writeByte(1);
            for (String field : new String[]{"clustered-agent", "clustered-class", "manifest-1", "", ""}) {
                heartbeat.writeUTF(field);
            }
            heartbeat.writeShort(0); // no repository and no connection metrics
            final int coapPort = oldest.getBean(CoapServer.class).getEndpoints().get(0).getAddress().getPort();
            final CoapClient client = new CoapClient("coap://127.0.0.1:" + coapPort + "/heartbeat");
            try {
                // The heartbeat goes to the oldest node's CoAP endpoint, which must answer
                // CHANGED.
                assertThat(client.post(bytes.toByteArray(), MediaTypeRegistry.APPLICATION_OCTET_STREAM).getCode()).isEqualTo(ResponseCode.CHANGED);
            } finally {
                client.shutdown();
            }
            // Reads the agent over HTTP from the other node, so it is found only if agent state is
            // shared across the cluster.
            final HttpResponse<String> agent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
                    + other.getEnvironment().getProperty("local.server.port") + "/efm/api/monitor/agents/clustered-agent")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertThat(agent.statusCode()).isEqualTo(200);
            assertThat(agent.body()).contains("\"agentClass\":\"clustered-class\"");

            // when the leader stops, the next oldest takes over
            oldest.close();
            await(() -> other.getBean(ClusterContext.class).isLeader());
        } finally {
            nodes.forEach(ConfigurableApplicationContext::close);
        }
    }

    /**
     * Starts one node per member address, at once, each with its own ports and database and its Hazelcast bound to the
     * address at the same index; "{member}" in the extra arguments is replaced with a name made of the member address.
     */
    public static List<ConfigurableApplicationContext> startNodes(List<String> members, List<String> addresses, String... extraArgs) throws Exception {
        // Set to 0 only while the nodes start, then cleared in the finally block whether or not
        // the starts succeed.
        System.setProperty("hazelcast.wait.seconds.before.join", "0");
        final List<CompletableFuture<ConfigurableApplicationContext>> starts = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            final String member = members.get(i);
            final String[] args = Stream.concat(Stream.of("--spring.config.name=efm", "--efm.encryption.password=cluster-test-password",
                    "--efm.server.port=0", "--efm.coap.server.port=0", "--spring.datasource.url=jdbc:h2:mem:node-" + member,
                    "--efm.cluster.enabled=true", "--efm.cluster.members=" + String.join(",", members),
                    "--efm.cluster.address=" + addresses.get(i), "--efm.cluster.memberAddress=" + member), Stream.of(extraArgs))
                    .map(arg -> arg.replace("{member}", member.replace(':', '-'))).toArray(String[]::new);
            // The starts run concurrently on the common fork-join pool, so the nodes can find each
            // other while each one is still starting.
            starts.add(CompletableFuture.supplyAsync(() -> SpringApplication.run(EfmApplication.class, args)));
        }
        final List<ConfigurableApplicationContext> nodes = new ArrayList<>();
        try {
            for (CompletableFuture<ConfigurableApplicationContext> start : starts) {
                nodes.add(start.get());
            }
        } catch (Exception e) {
            // On failure, each start that completes successfully is closed, including starts that
            // finish after this point, and the failure is rethrown.
            starts.forEach(start -> start.thenAccept(ConfigurableApplicationContext::close));
            throw e;
        } finally {
            System.clearProperty("hazelcast.wait.seconds.before.join");
        }
        return nodes;
    }

    public static List<String> freeLoopbackAddresses(int count) throws Exception {
        final List<ServerSocket> sockets = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                // All sockets stay open until every port is chosen, so the returned ports differ
                // from one another. They are closed before returning so the nodes can bind them.
                sockets.add(new ServerSocket(0));
            }
            return sockets.stream().map(socket -> "127.0.0.1:" + socket.getLocalPort()).collect(Collectors.toList());
        } finally {
            for (ServerSocket socket : sockets) {
                socket.close();
            }
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart, which is about 30 seconds in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checks once more, so a timeout fails through an assertion.
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
