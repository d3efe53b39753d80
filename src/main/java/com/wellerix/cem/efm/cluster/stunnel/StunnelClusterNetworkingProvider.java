package com.wellerix.cem.efm.cluster.stunnel;

import com.wellerix.cem.efm.cluster.AddressPort;
import com.wellerix.cem.efm.cluster.ClusterProperties;
import com.wellerix.cem.efm.cluster.ServerDetailsProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Implement networking using Stunnel and framework-specific integration handling.
 */
@Component
@ConditionalOnProperty("efm.cluster.stunnel.enabled")
public class StunnelClusterNetworkingProvider implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(StunnelClusterNetworkingProvider.class);
    private static final String PROVIDER_NAME = StunnelClusterNetworkingProvider.class.getSimpleName();
    private final List<StunnelSecuredMember> clusterMembers;
    private StunnelSecuredMember thisMember;
    private Process stunnelProcess = null;

    @Autowired
    public StunnelClusterNetworkingProvider(ClusterProperties clusterProperties,
                                            ServerDetailsProvider serverDetailsProvider,
                                            StunnelProcessLauncher stunnelProcessLauncher) {

        // verify right discovery
        if (clusterProperties.getDiscovery() != ClusterProperties.DiscoveryMechanism.TCP_IP) {
            // Stunnel needs a fixed member list to build tunnels, which only TCP_IP discovery
            // provides.
            throw new RuntimeException("Stunnel is only compatible with TCP_IP discovery");
        }

        // extract stunnel properties
        ClusterProperties.StunnelProperties stunnelProperties = clusterProperties.getStunnel();
        StunnelConfig stunnelConfig = initializeStunnelConfig(stunnelProperties);

        // Verify we can run stunnel
        boolean isStunnelAvailable = stunnelProcessLauncher.verifyStunnelCommandOnSystem(stunnelConfig);
        if(!isStunnelAvailable){
            throw new RuntimeException("Stunnel is required to secure cluster, but executable command '"+stunnelConfig.getStunnelExecutable()+"' could not be verified. "
                    +"Please check that stunnel is installed for this user and that the correct command or path to executable location has been configured.");
        }

        // detect or manually configure cluster node in stunnel config
        clusterMembers = determineMemberNetworking(clusterProperties, serverDetailsProvider);

        // collect the members that are included in the Stunnel config.
        thisMember = clusterMembers.stream()
                .filter(StunnelSecuredMember::isThisInstance)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Cluster configuration error: unable to determine which cluster member address to use for this instance."));
        // Only members flagged for the stunnel config get services; manual overrides may exclude
        // some.
        List<StunnelSecuredMember> stunnelServices = clusterMembers.stream()
                .filter(StunnelSecuredMember::isIncludedInStunnelConf)
                .collect(Collectors.toList());

        if (stunnelServices.isEmpty()) {
            log.warn("Stunnel is enabled, but no cluster members were included as stunnel services. Stunnel will not be started. "
                    +"Check configuration to verify it is correct.");
            // thisMember is already set, so the address getters keep working even when stunnel is
            // not started.
            return;
        }

        // generate stunnel config
        addMemberServicesToStunnelConfig(stunnelConfig, clusterProperties.getStunnel(), stunnelServices);

        // start stunnel with its custom config
        stunnelProcess = stunnelProcessLauncher.launchStunnelProcess(stunnelConfig);

    }

    public AddressPort getBindAddress() {
        // Never null after construction: the constructor throws if no member is marked as this
        // instance.
        return thisMember.getBindAddress();
    }

    public AddressPort getMemberAddress() {
        return thisMember.getTunnelClientAddress();
    }

    public List<AddressPort> getClusterMembers() {
        return clusterMembers.stream()
                .map(StunnelSecuredMember::getTunnelClientAddress)
                .collect(Collectors.toList());
    }

    @Override
    @PreDestroy
    public void destroy() {
        // stunnel is never launched when no member is included as a stunnel service
        if (stunnelProcess == null || !stunnelProcess.isAlive()) {
            return;
        }
        // Graceful stop gets up to 2000 ms, polled every 100 ms, before a forced kill.
        long STOP_TIMEOUT = 2000;
        log.info("Stopping stunnel...");
        final long stoppedAt = System.currentTimeMillis();
        stunnelProcess.destroy();
        log.debug("Allowing stunnel to stop gracefully");
        while (stunnelProcess.isAlive() && System.currentTimeMillis()-stoppedAt < STOP_TIMEOUT) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException interruptedException) {
                log.warn("Interrupted waiting on stunnel to stop. Killing stunnel.");
                // The loop keeps polling after a forced kill until the process exits or the
                // timeout passes.
                stunnelProcess.destroyForcibly();
            }
        }
        if (stunnelProcess.isAlive()) {
            log.warn("Stunnel failed to stop gracefully. Killing stunnel.");
            stunnelProcess.destroyForcibly();
        }
    }

    /**
     * Setup general stunnel settings
     */
    private StunnelConfig initializeStunnelConfig(ClusterProperties.StunnelProperties sp) {
        Assert.notNull(sp, "Stunnel properties must be configured to use "+PROVIDER_NAME);
        Assert.isTrue(sp.isEnabled(), "Stunnel must be enabled to use "+PROVIDER_NAME);
        Assert.notNull(sp.getCommand(), "Stunnel executable command must be specified to use "+PROVIDER_NAME);
        // The config file is required because the generated stunnel configuration is written to or
        // read from it.
        Assert.notNull(sp.getConfFile(), "Stunnel configuration file must be specified to use "+PROVIDER_NAME);

        StunnelConfig stunnelConfig = new StunnelConfig();
        // set generic execution env details
        stunnelConfig.setStunnelExecutable(sp.getCommand());
        stunnelConfig.setConfigFileLocation(sp.getConfFile());
        stunnelConfig.setConfigFileReadonly(sp.isReadConf());
        stunnelConfig.setStartupVerificationDelay(sp.getStartupVerificationDelay());
        stunnelConfig.setStdInWriteDelay(sp.getSendPasswordDelay());

        // set custom defined global options
        if (sp.getKeyPassword() != null && !sp.getKeyPassword().trim().isEmpty()) {
            // A blank password is ignored so nothing is written to stunnel's stdin.
            stunnelConfig.setStdInKeyPassword(sp.getKeyPassword());
        }
        if (sp.getGlobal()!=null) {
            sp.getGlobal().forEach(stunnelConfig::addGlobalOption);
        }

        // set other stunnel logging config
        if (sp.getLogLevel() != null && !sp.getLogLevel().trim().isEmpty()) {
            // Logging options are added after user globals, so the dedicated log properties come
            // after any same-named global.
            stunnelConfig.addGlobalOption("debug",sp.getLogLevel());
        }
        if (sp.getLogFile() != null && !sp.getLogFile().trim().isEmpty()) {
            stunnelConfig.addGlobalOption("output",sp.getLogFile());
        }

        return stunnelConfig;
    }

    /**
     * Builds the component hierarchy containing all cluster members.
     * Auto generates the member networking settings or loads it from properties.
     * Cannot mix manual and automatic configuration.
     */
    private List<StunnelSecuredMember> determineMemberNetworking(ClusterProperties clusterProperties, ServerDetailsProvider serverDetailsProvider) {
        // If manual config present, those override the auto-detected values
        boolean isManualOverridingPresent = clusterProperties.getStunnel() != null
                && clusterProperties.getStunnel().getMemberOverrides() != null
                && !clusterProperties.getStunnel().getMemberOverrides().isEmpty();

        // Manual overrides and auto-detection never mix; any non-empty override list replaces
        // auto-detection entirely.
        return isManualOverridingPresent ?
                loadManualNetworkingMemberOverrideList(clusterProperties) : autoDetermineMemberNetworking(clusterProperties, serverDetailsProvider);
    }

    /**
     * Automatically determine member networking based on the provided members addresses and
     *  ports and defaults.
     */
    private List<StunnelSecuredMember> autoDetermineMemberNetworking(ClusterProperties clusterProperties, ServerDetailsProvider serverDetailsProvider) {
        List<StunnelSecuredMember> generatedMemberList = new ArrayList<>();

        if (clusterProperties.getMembers() == null) {
            // With no members configured the list is empty, and the constructor then fails to find
            // this instance.
            return generatedMemberList;
        }

        // try to load the member details
        AddressPort thisMember = clusterProperties.getMemberAddress() != null ? AddressPort.fromString(clusterProperties.getMemberAddress()):null;
        List<AddressPort> clusterMemberList = clusterProperties.getClusterMemberAddressPorts();

        // auto-discover which cluster member is this instance, if preconfigured member address was not set
        if (thisMember == null) {
            log.warn("Attempting to determine which cluster member host is this instance. This may take a while, especially if there are many network interfaces on this machine, as it uses reverse DNS lookups for each interface, which are expensive and may not work. "
                    +"It is strongly recommended to set the [efm.cluster.memberAddress] property to the cluster member address of this cluster node. That is, the public address with which other cluster nodes will use communicate to this one.");
            // Every member is checked, so two local matches are reported as ambiguous instead of
            // silently picking the first.
            for (AddressPort cm : clusterMemberList) {
                if (serverDetailsProvider.isAnInterfaceOfThisServer(cm.getAddress())) {
                    if (thisMember != null) {
                        throw new RuntimeException("Cluster member list is ambiguous, and could not auto-determine which member address is for this instance. "
                                +"Please specify the [efm.cluster.memberAddress] property to disambiguate.");
                    }
                    thisMember = cm;
                }
            }
        }

        // get config for auto-generating tunnel server and client config
        int hzBindPort = clusterProperties.getHazelcastPort();
        // Reads getStunnel() without a null check; initializeStunnelConfig has already asserted it
        // is non-null.
        int defaultStunnelServerPort = clusterProperties.getStunnel().getProxyServerPort();
        // Each member gets the next local client port, in list order. Example: start 10000 and
        // three members give 10000, 10001 and 10002. Every node must use the same member order, or
        // the ports won't line up.
        int currentClientPort = clusterProperties.getStunnel().getProxyClientPortStart();

        // Create a list of all stunnel services for this instance/cluster
        for (AddressPort memberAddressPort : clusterMemberList) {
            String memberAddress = memberAddressPort.getAddress();
            Integer memberPort = memberAddressPort.getPort();
            // If no member matched this host, thisMember stays null, every entry becomes a remote
            // client and the constructor then fails.
            if (memberAddressPort.equals(thisMember)) {
                // Generates Stunnel "server" configs for this instance

                StunnelSecuredMember proxiedServer = new StunnelSecuredMember();
                proxiedServer.setThisInstance(true);
                proxiedServer.setIncludedInStunnelConf(true);

                // Bind locally on specified address
                // HC port used for client and stunnel server config on "this" instance
                proxiedServer.setBindAddress(InetAddress.getLoopbackAddress().getHostAddress(), hzBindPort);

                // Stunnel port used by any stunnel clients connecting to this stunnel server instance
                int tunnelServerPort = (memberPort != null) ? memberPort : defaultStunnelServerPort;
                proxiedServer.setTunnelServerAddress(memberAddress, tunnelServerPort);

                // Local stunnel client proxy port for connecting to this stunnel server
                proxiedServer.setTunnelClientAddress("localhost", currentClientPort++);

                generatedMemberList.add(proxiedServer);

            } else {
                // Generate Stunnel "client" configs for all the other cluster members

                StunnelSecuredMember remoteMember = new StunnelSecuredMember();

                // Specify remote server address/port for this stunnel client to connect to
                remoteMember.setThisInstance(false);
                remoteMember.setIncludedInStunnelConf(true);
                int remotePort = (memberPort != null) ? memberPort : defaultStunnelServerPort;
                remoteMember.setTunnelServerAddress(memberAddress, remotePort);

                // Current running total of ports for local Stunnel client proxies
                remoteMember.setTunnelClientAddress("localhost", currentClientPort++);

                generatedMemberList.add(remoteMember);
            }

        }

        log.info("Generated cluster stunnel networking settings: {}", generatedMemberList.toString());
        return generatedMemberList;
    }

    /**
     * Load list of members from manual overriding properties.
     * Validates bind address is specified for only one member.
     */
    private List<StunnelSecuredMember> loadManualNetworkingMemberOverrideList(ClusterProperties clusterProperties) {
        List<StunnelSecuredMember> generatedMemberList = new ArrayList<>();
        MutableBoolean thisMemberFound = new MutableBoolean(false);
        if (clusterProperties.getStunnel() !=null && clusterProperties.getStunnel().getMemberOverrides() != null) {
            clusterProperties.getStunnel().getMemberOverrides().forEach(member -> {
                StunnelSecuredMember ssm = new StunnelSecuredMember();
                ssm.setIncludedInStunnelConf(member.isIncludeInStunnelConf());
                // A member is this instance exactly when it has a bind address; at most one may
                // have one.
                ssm.setThisInstance(member.getBindAddress() != null);
                if (ssm.isThisInstance()) {
                    ssm.setBindAddress(AddressPort.fromString(member.getBindAddress()));
                    // The check runs after the bind address is parsed, so a bad address fails
                    // before the duplicate check.
                    if (thisMemberFound.getValue()) {
                        throw new RuntimeException("In stunnel members manual override configuration, multiple members specified a bind address. "
                                +"Only this server instance should have its bind address specified. Remote members should not specify a bind address.");
                    }
                    thisMemberFound.setTrue();
                }
                ssm.setTunnelServerAddress(AddressPort.fromString(member.getTunnelServerAddress()));
                ssm.setTunnelClientAddress(AddressPort.fromString(member.getTunnelClientAddress()));
                generatedMemberList.add(ssm);
            });
        }

        return generatedMemberList;
    }


    private void addMemberServicesToStunnelConfig(StunnelConfig stunnelConfig, ClusterProperties.StunnelProperties sp, List<StunnelSecuredMember> members) {
        int i=0;
        for (StunnelSecuredMember member : members) {
            // The counter goes up before the skip check, so service names keep their list
            // position. Example: with the second member excluded, the third is still named
            // hazelcast-client-3.
            i++;
            if (!member.isIncludedInStunnelConf()) {
                continue;
            }

            if (member.isThisInstance()) {
                // Names carry the list index so every service section has a unique name.
                String name="hazelcast-server-"+i;
                addServerToStunnelConfig(stunnelConfig, sp, name, member);
            } else { // non-local cluster members are clients that connect local Stunnel proxy server
                String name="hazelcast-client-"+i;
                addClientToStunnelConfig(stunnelConfig, sp, name, member);
            }
        }
    }

    private void addServerToStunnelConfig(StunnelConfig stunnelConfig, ClusterProperties.StunnelProperties sp, String name, StunnelSecuredMember server) {
        StunnelConfig.Service serviceConfig = getBaseServiceConfig(sp, name);

        // For server instance, this stunnel server accepts client connections and connects to local service.
        // This is the bind/listen address and port
        serviceConfig.addOption("accept",server.getTunnelServerAddress().toString());
        // Connect to this address, which will then proxy to our server
        serviceConfig.addOption("connect",server.getBindAddress().toString());

        // custom server options
        if (sp.getServerService()!=null) {
            sp.getServerService().forEach(serviceConfig::addOption);
        }

        // Custom setting to verify certificate chain for stunnel clients.
        // Default is 'no', so set 'yes' only if property is true.
        if (sp.isVerifyChain()) {
            serviceConfig.addOption("verifyChain", "yes");
        }

        stunnelConfig.addService(serviceConfig);
    }

    private void addClientToStunnelConfig(StunnelConfig stunnelConfig, ClusterProperties.StunnelProperties sp, String name, StunnelSecuredMember client) {
        StunnelConfig.Service serviceConfig = getBaseServiceConfig(sp, name);

        // For other cluster instances, stunnel is a client for local proxy to connect into.
        AddressPort serverAddress = client.getTunnelServerAddress();
        serviceConfig.addOption("client","yes");
        // This is the bind/listen address and port for stunnel proxy client to accept client connections
        serviceConfig.addOption("accept",client.getTunnelClientAddress().toString());
        // This stunnel client proxies connection request to remote stunnel server, which will then proxy
        // to the server service
        serviceConfig.addOption("connect",serverAddress.toString());

        // Custom setting, if own certificate chain is enabled, then we need to check the remote
        // server's certificate is using either hostname or IP based on the address of the remote instance
        // If user doesn't specify it, then attempt to guess correct usage based on if the configured address
        // is an IP address or hostname. (note "localhost" and "127.0.0.1" both count as IP addresses.)
        // StunnelClusterNetworkingProvider always use 'localhost' for all client services, so this settings
        // can't be used (config is same on all instances), and so must be at service level.
        // For best security, user should manually configure so that they know which address type is used
        if (sp.isVerifyChain()) {
            Boolean isHostname = client.getTunnelServerAddress().isHostname();
            Boolean isIP = client.getTunnelServerAddress().isIP();
            // Hostname takes precedence over IP; a null from either check counts as unknown.
            if (isHostname!=null && isHostname) {
                serviceConfig.addOption("checkHost",serverAddress.getAddress());
                serviceConfig.addOption("verifyChain", "yes");
            } else if (isIP!=null && isIP) {
                serviceConfig.addOption("checkIP",serverAddress.getAddress());
                serviceConfig.addOption("verifyChain", "yes");
            } else {
                log.warn("Stunnel cert chain verification is enabled, but could not determine if remote server '{}' is using hostname or IP address, so no verification will be performed.",serverAddress);
            }
        }

        // custom client options
        if (sp.getClientService()!=null) {
            // Custom client options come after the generated ones, so they are appended last.
            sp.getClientService().forEach(serviceConfig::addOption);
        }

        stunnelConfig.addService(serviceConfig);
    }

    private StunnelConfig.Service getBaseServiceConfig(ClusterProperties.StunnelProperties sp, String serviceName) {
        StunnelConfig.Service serviceConfig = new StunnelConfig.Service();

        // set service options shared by both clients and services
        serviceConfig.setName(serviceName);
        if (sp.getService() != null) {
            // Shared custom options come before CAFile, cert and key, so those three always follow
            // them.
            sp.getService().forEach(serviceConfig::addOption);
        }
        serviceConfig.addOption("CAFile", sp.getCaFile());
        serviceConfig.addOption("cert", sp.getCert());
        serviceConfig.addOption("key", sp.getKey());

        return serviceConfig;
    }

}
