package com.wellerix.cem.efm.cluster;

import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.stereotype.Component;

/**
 * Cluster configuration properties.
 */
@Component
@ConfigurationProperties(prefix = "efm.cluster")
public class ClusterProperties {

    // The default port Hazelcast will listen on.
    public static final int DEFAULT_PORT = 5701;

    /**
     * A relative file name, resolved wherever the Hazelcast config file is loaded.
     */
    private static final String DEFAULT_HAZELCAST_CONFIG_FILE_NAME = "hazelcast.xml";
    private static final DiscoveryMechanism DEFAULT_DISCOVERY_MECHANISM = DiscoveryMechanism.TCP_IP;
    private static final int DEFAULT_AGENT_CACHE_MAX_ENTRY_COUNT = 100000;
    private static final int DEFAULT_OPERATION_CACHE_MAX_ENTRY_COUNT = 100000;

    // Whether or not clustering is enabled.
    private boolean enabled = false;

    // The path to Hazelcast configuration file to use.
    private String hazelcastConfigFile = DEFAULT_HAZELCAST_CONFIG_FILE_NAME;

    // The maximum number of entries to store in the agent cache.
    private int agentCacheMaxEntryCount = DEFAULT_AGENT_CACHE_MAX_ENTRY_COUNT;

    // The maximum number of entries to store in the operation status cache.
    private int operationCacheMaxEntryCount = DEFAULT_OPERATION_CACHE_MAX_ENTRY_COUNT;

    // Clustering discovery mechanism.
    private DiscoveryMechanism discovery = DEFAULT_DISCOVERY_MECHANISM;

    // The interface & port address Hazelcast should use.
    private String address;

    // The Hazelcast interface to advertise that should be accessible by all cluster members.
    private String memberAddress;

    // List of static cluster members to use for TCP discovery.
    private List<String> members;

    // Required number of healthy nodes for a quorum to be present.
    private Integer quorumSize = null;

    /**
     * Left null when no consistency properties are configured, so callers must handle a null
     * value.
     */
    @NestedConfigurationProperty
    private ConsistencyProperties consistency;

    // stunnel configuration properties
    @NestedConfigurationProperty
    private StunnelProperties stunnel;

    /**
     * @return the quorum size. This is the minimum number of members necessary for the cluster to function
     * properly. If not explicitly set, defaults to (N/2 + 1) when the cluster size is N.
     *
     * The returned value is never less than 2.
     */
    public Integer getQuorumSize() {
        // if quorum size is explicitly configured, return it immediately
        if (quorumSize != null && quorumSize > 0) {
            // Only a positive explicit value is used. Zero or a negative value falls through to
            // the majority rule and is not returned.
            return quorumSize;
        }

        // The majority is N/2 + 1 with integer division, floored at 2. For example, 1 member gives
        // 2, 3 members give 2, 4 members give 3 and 5 members give 3. An empty list also gives 2.
        if(members != null) {
            // N = cluster size
            final int clusterSize = members.size();

            // this is a majority calculation based on the cluster size
            final int defaultQuorumSize = (clusterSize / 2) + 1;

            // always return at least 2
            return Math.max(defaultQuorumSize, 2);
        }
        else {
            // Without a member list the quorum is 2 rather than a computed majority.
            return 2;
        }
    }

    /**
     * Parses each configured member and sorts by its string form, so every node builds the same
     * member order whatever the order in its config. A null list yields an empty list, and
     * duplicates are kept.
     */
    public List<AddressPort> getClusterMemberAddressPorts() {
        if (members == null) {
            return Collections.emptyList();
        }
        return members.stream()
                .map(AddressPort::fromString)
                .sorted(Comparator.comparing(AddressPort::toString))
                .collect(Collectors.toList());
    }

    /**
     * Returns the port from the address property, or 5701 when there is no address or the address
     * has no port. It does not look at the stunnel bind address.
     */
    public int getHazelcastPort() {
        if (address != null && !address.isEmpty()) {
            final AddressPort addressPort = AddressPort.fromString(address);
            if (addressPort.getPort() != null) {
                return addressPort.getPort();
            }
        }

        // default port
        return DEFAULT_PORT;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHazelcastConfigFile() {
        return hazelcastConfigFile;
    }

    public int getAgentCacheMaxEntryCount() {
        return agentCacheMaxEntryCount;
    }

    public int getOperationCacheMaxEntryCount() {
        return operationCacheMaxEntryCount;
    }

    public DiscoveryMechanism getDiscovery() {
        return discovery;
    }

    public String getAddress() {
        return address;
    }

    public String getMemberAddress() {
        return memberAddress;
    }

    public List<String> getMembers() {
        return members;
    }

    public ConsistencyProperties getConsistency() {
        return consistency;
    }

    public StunnelProperties getStunnel() {
        return stunnel;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setHazelcastConfigFile(final String hazelcastConfigFile) {
        this.hazelcastConfigFile = hazelcastConfigFile;
    }

    public void setAgentCacheMaxEntryCount(final int agentCacheMaxEntryCount) {
        this.agentCacheMaxEntryCount = agentCacheMaxEntryCount;
    }

    public void setOperationCacheMaxEntryCount(final int operationCacheMaxEntryCount) {
        this.operationCacheMaxEntryCount = operationCacheMaxEntryCount;
    }

    public void setDiscovery(final DiscoveryMechanism discovery) {
        this.discovery = discovery;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setMemberAddress(String memberAddress) {
        this.memberAddress = memberAddress;
    }

    public void setMembers(final List<String> members) {
        this.members = members;
    }

    public void setQuorumSize(final Integer quorumSize) {
        this.quorumSize = quorumSize;
    }

    public void setConsistency(final ConsistencyProperties consistency) {
        this.consistency = consistency;
    }

    public void setStunnel(final StunnelProperties stunnel) {
        this.stunnel = stunnel;
    }

    /**
     * Type of discovery mechanism used within the Hazelcast cluster.
     */
    public enum DiscoveryMechanism {
        MULTICAST,
        TCP_IP
    }

    /**
     * Consistency-related configuration properties.
     */
    public static class ConsistencyProperties {

        // The default number of CP member nodes.
        private static final int DEFAULT_CP_MEMBER_COUNT = 3;

        // The default number of CP group size.
        private static final int DEFAULT_CP_GROUP_SIZE = 3;

        // Whether support for strong consistency is enabled.
        private boolean enabled = false;

        // The number of member nodes in CP subsystem. The default is 3.
        @Min(3)
        private int memberCount = DEFAULT_CP_MEMBER_COUNT;

        // The CP group size. The default is 3.
        @Min(3)
        private int groupSize = DEFAULT_CP_GROUP_SIZE;

        public boolean isEnabled() {
            return enabled;
        }
        public int getMemberCount() {
            return memberCount;
        }
        public int getGroupSize() {
            return groupSize;
        }
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }
        public void setMemberCount(final int memberCount) {
            this.memberCount = memberCount;
        }
        public void setGroupSize(final int groupSize) {
            this.groupSize = groupSize;
        }
    }

    /**
     * stunnel configuration properties. All properties here are optional.
     */
    public static class StunnelProperties {

        /**
         * Used when confFile is not configured.
         */
        private static final String DEFAULT_STUNNEL_CONFIG_FILE = "/tmp/efm-stunnel.conf";

        // Whether stunnel is enabled. Stunnel is disabled by default.
        private boolean enabled = false;

        // The name of the stunnel command to execute. This defaults to 'stunnel', so
        // the command needs to exist on the OS PATH. Alternatively an absolute path
        // can be specified.
        private String command = "stunnel";

        // The path to the stunnel configuration file to write to and use. If not specified,
        // the default is "/tmp/efm-stunnel.conf".
        private String confFile = DEFAULT_STUNNEL_CONFIG_FILE;

        // Whether or not to read and use an existing stunnel configuration.
        private boolean readConf = false;

        // The time to wait after stunnel is executed before checking whether it is running.
        private Duration startupVerificationDelay = Duration.ofMillis(250);

        // The time to wait between sending the stunnel password to each tunnel process.
        private Duration sendPasswordDelay = Duration.ofMillis(250);

        // Whether the peer certificate chain is verified.
        private boolean verifyChain = true;

        // The log level of output produced by stunnel.
        private String logLevel;

        // The log output file path.
        private String logFile;

        // The location of the CA file that is used to verify peer certificates.
        private String caFile;

        // The location of the certificate PEM file.
        private String cert;

        // The location of the key file to use.
        private String key;

        // The password to be entered for the certificate key file above.
        private String keyPassword;

        // The port the proxy service will host locally.
        @NotNull
        private Integer proxyServerPort = 10090;

        // The starting port that the proxy will use when making connections for each cluster member.
        @NotNull
        private Integer proxyClientPortStart = 10091;

        // Additional options for the global section of the stunnel configuration file.
        private Map<String, String> global;

        // Additional options for the service sections of the stunnel configuration file.
        private Map<String, String> service;

        // Any additional configuration properties that should be added to each tunnel client configuration.
        private Map<String, String> clientService;

        // Any additional configuration properties that should be added to each tunnel server configuration.
        private Map<String, String> serverService;

        // Any manual overrides for stunnel addresses
        @NestedConfigurationProperty
        private List<ManualEntry> memberOverrides;

        public boolean isEnabled() {
            return enabled;
        }

        public String getCommand() {
            return command;
        }

        public String getConfFile() {
            return confFile;
        }

        public boolean isReadConf() {
            return readConf;
        }

        public Duration getStartupVerificationDelay() {
            return startupVerificationDelay;
        }

        public Duration getSendPasswordDelay() {
            return sendPasswordDelay;
        }

        public boolean isVerifyChain() {
            return verifyChain;
        }

        public String getLogLevel() {
            return logLevel;
        }

        public String getLogFile() {
            return logFile;
        }

        public String getCaFile() {
            return caFile;
        }

        public String getCert() {
            return cert;
        }

        public String getKey() {
            return key;
        }

        public String getKeyPassword() {
            return keyPassword;
        }

        public Integer getProxyServerPort() {
            return proxyServerPort;
        }

        public Integer getProxyClientPortStart() {
            return proxyClientPortStart;
        }

        public Map<String, String> getGlobal() {
            return global;
        }

        public Map<String, String> getService() {
            return service;
        }

        public Map<String, String> getClientService() {
            return clientService;
        }

        public Map<String, String> getServerService() {
            return serverService;
        }

        public List<ManualEntry> getMemberOverrides() {
            return memberOverrides;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setConfFile(String confFile) {
            this.confFile = confFile;
        }

        public void setReadConf(boolean readConf) {
            this.readConf = readConf;
        }

        public void setStartupVerificationDelay(Duration startupVerificationDelay) {
            this.startupVerificationDelay = startupVerificationDelay;
        }

        public void setSendPasswordDelay(Duration sendPasswordDelay) {
            this.sendPasswordDelay = sendPasswordDelay;
        }

        public void setVerifyChain(boolean verifyChain) {
            this.verifyChain = verifyChain;
        }

        public void setLogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public void setLogFile(String logFile) {
            this.logFile = logFile;
        }

        public void setCaFile(String caFile) {
            this.caFile = caFile;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setKeyPassword(String keyPassword) {
            this.keyPassword = keyPassword;
        }

        public void setProxyServerPort(Integer serverPort) {
            this.proxyServerPort = serverPort;
        }

        public void setProxyClientPortStart(Integer clientPortStart) {
            this.proxyClientPortStart = clientPortStart;
        }

        public void setGlobal(Map<String, String> global) {
            this.global = global;
        }

        public void setService(Map<String, String> service) {
            this.service = service;
        }

        public void setClientService(Map<String, String> clientService) {
            this.clientService = clientService;
        }

        public void setServerService(Map<String, String> serverService) {
            this.serverService = serverService;
        }

        public void setMemberOverrides(List<ManualEntry> manualConfiguration) {
            this.memberOverrides = manualConfiguration;
        }

        /**
         * A per-member override of the stunnel addresses. The tunnel server and client addresses
         * must be non-null; the bind address is optional.
         */
        public static class ManualEntry {

            // The bind address of the member; the tunnel server and client addresses can differ from it.
            private String bindAddress;

            @NotNull
            private String tunnelServerAddress;

            @NotNull
            private String tunnelClientAddress;

            // Whether to write the stunnel configuration entries for this entry.
            private boolean includeInStunnelConf = true;

            public String getBindAddress() {
                return bindAddress;
            }

            public String getTunnelServerAddress() {
                return tunnelServerAddress;
            }

            public String getTunnelClientAddress() {
                return tunnelClientAddress;
            }

            public boolean isIncludeInStunnelConf() {
                return includeInStunnelConf;
            }

            public void setBindAddress(String bindAddress) {
                this.bindAddress = bindAddress;
            }

            public void setTunnelServerAddress(String tunnelServerAddress) {
                this.tunnelServerAddress = tunnelServerAddress;
            }

            public void setTunnelClientAddress(String tunnelClientAddress) {
                this.tunnelClientAddress = tunnelClientAddress;
            }

            public void setIncludeInStunnelConf(boolean includeInStunnelConf) {
                this.includeInStunnelConf = includeInStunnelConf;
            }
        }
    }
}
