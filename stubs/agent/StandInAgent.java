// Stand-in for an edge agent (a device): sends one heartbeat or acknowledgement over CoAP and prints the answer.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;

/**
 * Usage: StandInAgent [coap://host:port] heartbeat AGENT_ID [CLASS [MANIFEST_ID [DEVICE_ID [FLOW_ID]]]]
 *            [repo=ID,SIZE,SIZE_MAX,DATA_SIZE,DATA_SIZE_MAX]... [conn=ID,SIZE,SIZE_MAX,DATA_SIZE,DATA_SIZE_MAX]...
 *        StandInAgent [coap://host:port] ack OPERATION_ID FULLY_APPLIED|PARTIALLY_APPLIED|OPERATION_NOT_UNDERSTOOD|NOT_APPLIED
 * An empty string ("") is a field not given; truncate=N sends only the first N bytes of the payload.
 * The default server is coap://localhost:5683.
 */
public class StandInAgent {
    static final List<String> STATES = Arrays.asList("FULLY_APPLIED", "PARTIALLY_APPLIED", "OPERATION_NOT_UNDERSTOOD", "NOT_APPLIED");
    static final List<String> TYPES = Arrays.asList("ACKNOWLEDGE", "HEARTBEAT", "UPDATE");

    public static void main(String[] args) throws Exception {
        String server = "coap://localhost:5683";
        int truncate = -1;
        final List<String> fields = new ArrayList<>();
        final List<String[]> repos = new ArrayList<>();
        final List<String[]> conns = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("coap://")) {
                server = arg;
            } else if (arg.startsWith("repo=")) {
                repos.add(arg.substring(5).split(","));
            } else if (arg.startsWith("conn=")) {
                conns.add(arg.substring(5).split(","));
            } else if (arg.startsWith("truncate=")) {
                truncate = Integer.parseInt(arg.substring(9));
            } else {
                fields.add(arg);
            }
        }
        if (fields.size() < 2 || !(fields.get(0).equals("heartbeat") || fields.get(0).equals("ack"))) {
            System.err.println("Usage: StandInAgent [coap://host:port] heartbeat AGENT_ID [CLASS [MANIFEST_ID [DEVICE_ID [FLOW_ID]]]]"
                    + " [repo=ID,SIZE,SIZE_MAX,DATA_SIZE,DATA_SIZE_MAX]... [conn=...]... [truncate=N]\n"
                    + "       StandInAgent [coap://host:port] ack OPERATION_ID " + String.join("|", STATES) + " [truncate=N]");
            System.exit(2);
        }
        final boolean heartbeat = fields.get(0).equals("heartbeat");

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeByte(heartbeat ? 1 : 0);
        if (heartbeat) {
            for (int i = 1; i <= 5; i++) {
                out.writeUTF(i < fields.size() ? fields.get(i) : "");
            }
            for (List<String[]> metrics : Arrays.asList(repos, conns)) {
                out.writeByte(metrics.size());
                for (String[] m : metrics) {
                    out.writeUTF(m[0]);
                    for (int i = 1; i <= 4; i++) {
                        out.writeLong(Long.parseLong(m[i]));
                    }
                }
            }
        } else {
            out.writeUTF(fields.get(1));
            out.writeByte(STATES.indexOf(fields.size() > 2 ? fields.get(2) : "FULLY_APPLIED"));
        }
        byte[] payload = bytes.toByteArray();
        if (truncate >= 0) {
            payload = Arrays.copyOf(payload, Math.min(truncate, payload.length));
        }

        final CoapClient client = new CoapClient(server + (heartbeat ? "/heartbeat" : "/acknowledge"));
        client.setEndpoint(new CoapEndpoint.Builder().setNetworkConfig(NetworkConfig.createStandardWithoutFile()).build());
        try {
            final CoapResponse response = client.post(payload, MediaTypeRegistry.APPLICATION_OCTET_STREAM);
            if (response == null) {
                System.out.println("No answer from " + server);
                System.exit(1);
            }
            System.out.println(response.getCode() + " " + response.getCode().name());
            final byte[] answer = response.getPayload() != null ? response.getPayload() : new byte[0];
            if (answer.length > 0 && heartbeat && response.isSuccess()) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer));
                System.out.println("version " + in.readUnsignedShort());
                for (int n = in.readUnsignedByte(); n > 0; n--) {
                    final StringBuilder line = new StringBuilder("operation " + TYPES.get(in.readUnsignedByte()))
                            .append(" id=").append(in.readUTF()).append(" operand=").append(in.readUTF());
                    for (int a = in.readUnsignedByte(); a > 0; a--) {
                        line.append(' ').append(in.readUTF()).append('=').append(in.readUTF());
                    }
                    System.out.println(line);
                }
            } else if (answer.length > 0) {
                System.out.println(response.getResponseText());
            }
        } finally {
            client.shutdown();
        }
    }
}
