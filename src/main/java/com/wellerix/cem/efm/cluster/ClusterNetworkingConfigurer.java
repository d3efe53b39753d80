/*
 * Builds the Hazelcast network section for this node from the cluster properties, the web server
 * SSL settings and, when stunnel is on, an optional stunnel provider. configure picks one of six
 * branches from three flags (clustering on, server SSL on, stunnel on) and the discovery
 * mechanism. Each branch sets the bind port and interface, the join mechanism and the public
 * address. Multicast and auto-detection are switched off before branching, so each branch enables
 * only what it uses. Binding goes through setBindInterface, which also writes a JVM-wide system
 * property, so the last configure call decides it for the whole process.
 */
package com.wellerix.cem.efm.cluster;

import com.wellerix.cem.efm.cluster.ClusterProperties.DiscoveryMechanism;
import com.wellerix.cem.efm.cluster.stunnel.StunnelClusterNetworkingProvider;
import com.hazelcast.config.Config;
import com.hazelcast.config.InterfacesConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.RestApiConfig;
import com.hazelcast.config.RestEndpointGroup;
import com.hazelcast.config.TcpIpConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ClusterNetworkingConfigurer implements HazelcastClusterConfigurer {
    private static final Logger log = LoggerFactory.getLogger(ClusterNetworkingConfigurer.class);

    private final ClusterProperties clusterProperties;
    private final ServerProperties serverProperties;
    private final ServerDetailsProvider serverDetailsProvider;
    private final StunnelClusterNetworkingProvider stunnelClusterNetworkingProvider;

    @Autowired
    public ClusterNetworkingConfigurer(
            final ClusterProperties clusterProperties,
            final ServerProperties serverProperties,
            final ServerDetailsProvider serverDetailsProvider,
            final Optional<StunnelClusterNetworkingProvider> stunnelClusterNetworkingProvider) {
        this.clusterProperties = clusterProperties;
        this.serverProperties = serverProperties;
        this.serverDetailsProvider = serverDetailsProvider;
        // Null when no StunnelClusterNetworkingProvider bean exists; only the stunnel TCP branch
        // needs it, and that branch fails fast without it.
        this.stunnelClusterNetworkingProvider = stunnelClusterNetworkingProvider.orElse(null);
    }

    @Override
    public void configure(final Config hazelcastConfig) {
        // Creates a network section when the config has none, so the getters below never work on
        // null.
        if (hazelcastConfig.getNetworkConfig() == null) {
            hazelcastConfig.setNetworkConfig(new NetworkConfig());
        }
        final NetworkConfig networkConfig = hazelcastConfig.getNetworkConfig();

        // Exposes Hazelcast's REST endpoints for three groups only; see getRestApiConfig.
        networkConfig.setRestApiConfig(getRestApiConfig());
        // Multicast is turned off up front, so only the clustered MULTICAST branch ever turns it
        // back on. Auto-detection is turned off too, as it falls back to multicast.
        networkConfig.getJoin().getMulticastConfig().setEnabled(false);
        networkConfig.getJoin().getAutoDetectionConfig().setEnabled(false);

        // Server SSL matters only when clustering is off, and stunnel only when it is on.
        final boolean isClustered = clusterProperties.isEnabled();
        final DiscoveryMechanism discovery = clusterProperties.getDiscovery();
        final boolean isEfmSecured = isEfmSecured();
        final boolean isStunnelEnabled = isStunnelEnabled();

        // Validated before any branch, even for standalone nodes that never use discovery; a null
        // discovery also fails here, with a message ending in 'null'.
        if (discovery != DiscoveryMechanism.TCP_IP && discovery != DiscoveryMechanism.MULTICAST) {
            throw new IllegalArgumentException("Unsupported cluster discovery mechanism: " + discovery);
        }

        // The bind address is the one the user sets explicitly, if any. 'localhost' is mapped to the
        // resolved loopback IP address.
        if (!isClustered && !isEfmSecured) {
            log.info("EFM clustering is disabled. Standalone EFM running unsecured.");

            // bind to the configured interface, or localhost by default
            final AddressPort userAddressPort = resolvePreferredAddressPort(
                    "127.0.0.1", ClusterProperties.DEFAULT_PORT,
                    addressPortFromNullableString(clusterProperties.getAddress()),
                    addressPortFromNullableString("localhost"));

            // No warning is logged here even for a non-loopback bind, unlike the secured
            // standalone branch.
            setBindInterface(networkConfig, userAddressPort, false);

            // member address
            String memberAddress = clusterProperties.getMemberAddress();
            // An empty member address counts as unset; otherwise Hazelcast advertises it to other
            // members as this node's address.
            if (memberAddress != null && !memberAddress.isEmpty()) {
                networkConfig.setPublicAddress(clusterProperties.getMemberAddress());
            }
        } else if (!isClustered && isEfmSecured) {
            log.info("EFM clustering is disabled. Standalone EFM running secured.");

            // bind to the configured interface, or localhost by default
            final AddressPort userAddressPort = resolvePreferredAddressPort(
                    "127.0.0.1", ClusterProperties.DEFAULT_PORT,
                    addressPortFromNullableString(clusterProperties.getAddress()),
                    addressPortFromNullableString("localhost"));

            setBindInterface(networkConfig, userAddressPort, true);

            // member address
            String memberAddress = clusterProperties.getMemberAddress();
            if (memberAddress != null && !memberAddress.isEmpty()) {
                networkConfig.setPublicAddress(clusterProperties.getMemberAddress());
            }
        } else if (isClustered && discovery == DiscoveryMechanism.MULTICAST && !isStunnelEnabled) {
            log.info("EFM clustering is enabled with MULTICAST discovery. Cluster communication will not be secured.");

            // enable multicast
            networkConfig.getJoin().getMulticastConfig().setEnabled(true);

            // bind to all interfaces
            final AddressPort userAddressPort = resolvePreferredAddressPort(
                    "0.0.0.0", ClusterProperties.DEFAULT_PORT,
                    addressPortFromNullableString(clusterProperties.getAddress()));
            // No exposure warning in this branch.
            setBindInterface(networkConfig, userAddressPort, false);

            // member address
            String memberAddress = clusterProperties.getMemberAddress();
            if (memberAddress != null && !memberAddress.isEmpty()) {
                networkConfig.setPublicAddress(clusterProperties.getMemberAddress());
            }
        } else if (isClustered && discovery == DiscoveryMechanism.MULTICAST && isStunnelEnabled) {
            // Stops startup: when stunnel is on, only TCP_IP discovery is accepted.
            throw new IllegalStateException("Multicast discovery can not be used with Stunnel. Must use TCP_IP discovery for secure clusters.");
        } else if (isClustered && discovery == DiscoveryMechanism.TCP_IP && !isStunnelEnabled) {
            log.info("EFM clustering is enabled with TCP discovery, but secure cluster communication is disabled.");

            // TCP/IP discovery
            final List<AddressPort> clusterMembers = clusterProperties.getClusterMemberAddressPorts();
            // Members come from efm.cluster.members, sorted by their string form; an unset or
            // empty list fails the Assert in setTcpDiscoveryWithMembersList.
            setTcpDiscoveryWithMembersList(networkConfig, clusterMembers);

            // bind to all interfaces
            if (clusterProperties.getAddress() != null) {
                final AddressPort userAddressPort = resolvePreferredAddressPort(
                        "0.0.0.0", ClusterProperties.DEFAULT_PORT,
                        addressPortFromNullableString(clusterProperties.getAddress()));
                setBindInterface(networkConfig, userAddressPort, false);
            }

            // member address
            String memberAddress = clusterProperties.getMemberAddress();
            if (memberAddress != null && !memberAddress.isEmpty()) {
                networkConfig.setPublicAddress(clusterProperties.getMemberAddress());
            }
        } else if (isClustered && discovery == DiscoveryMechanism.TCP_IP && isStunnelEnabled) {
            log.info("EFM clustering is enabled with TCP discovery, and secure cluster communication is enabled via Stunnel.");

            // Fails fast when no provider bean was injected.
            if (stunnelClusterNetworkingProvider == null) {
                // if one is needed, it must be registered in the Spring context
                throw new IllegalStateException("Unable to configure cluster networking due to missing required bean of type '" + StunnelClusterNetworkingProvider.class.getName() + "'");
            }

            // TCP/IP discovery
            final List<AddressPort> clusterMembers = stunnelClusterNetworkingProvider.getClusterMembers();
            // In this branch the member list, bind address and public address all come from the
            // provider, so efm.cluster.members, address and memberAddress are ignored.
            setTcpDiscoveryWithMembersList(networkConfig, clusterMembers);

            final AddressPort bindAddressPort = stunnelClusterNetworkingProvider.getBindAddress();
            final AddressPort publicAddressPort = stunnelClusterNetworkingProvider.getMemberAddress();
            setBindInterface(networkConfig, bindAddressPort, true);
            // The provider's public address is optional; when it is null, no public address is
            // set.
            if (publicAddressPort != null) {
                networkConfig.setPublicAddress(stunnelClusterNetworkingProvider.getMemberAddress().toString());
            }
        }

        hazelcastConfig.setNetworkConfig(networkConfig);
    }

    /**
     * setEnabledGroups replaces the enabled set, so only the health-check, cluster-read and CP
     * groups answer requests.
     */
    private RestApiConfig getRestApiConfig() {
        final RestApiConfig restApiConfig = new RestApiConfig();
        restApiConfig.setEnabled(true);
        final Collection<RestEndpointGroup> groups = new ArrayList<>();
        groups.add(RestEndpointGroup.HEALTH_CHECK);
        groups.add(RestEndpointGroup.CLUSTER_READ);
        groups.add(RestEndpointGroup.CP);
        restApiConfig.setEnabledGroups(groups);
        return restApiConfig;
    }

    private void setBindInterface(final NetworkConfig networkConfig, final AddressPort addressPort, final boolean warnForNonLoopback) {
        final String address = addressPort.getAddress();
        final Integer port = addressPort.getPort();

        if (address == null || port == null) {
            throw new IllegalArgumentException("address and port must be specified");
        }

        log.debug("Hazelcast configured to bind to cluster port '{}'", port);
        networkConfig.setPort(port);

        if (address.equalsIgnoreCase("0.0.0.0")) {
            log.info("Hazelcast configured to bind to all interfaces '0.0.0.0'");
            // hazelcast.socket.bind.any is a JVM-wide system property, so each call sets it to
            // true or false and never leaves the value from an earlier call.
            System.setProperty("hazelcast.socket.bind.any", "true");
            if (warnForNonLoopback) {
                log.warn("Hazelcast is bound to external network interfaces. Make sure it is secured through networking rules.");
            }
        } else {
            // we are explicitly binding to a certain IP or the loopback
            log.info("Hazelcast configured to bind to interface '{}'", address);
            System.setProperty("hazelcast.socket.bind.any", "false");

            // enable interfaces based on setting
            final InterfacesConfig interfaceConfig = networkConfig.getInterfaces();
            // With interfaces enabled, Hazelcast binds only to addresses that match the listed
            // entries.
            interfaceConfig.setEnabled(true);

            // If the user has set 'localhost' as the bind address, we need to use the loopback address.
            if (address.equalsIgnoreCase("localhost")) {
                // figure out the IP of the loopback interface
                final String loopbackAddressString = getLoopbackIPAddress();
                // Interface entries are matched as IP addresses, so the host name 'localhost' is
                // replaced by the resolved loopback IP.
                log.info("Replacing cluster bind address 'localhost' with resolved IP '{}'", loopbackAddressString);
                interfaceConfig.addInterface(loopbackAddressString);
            } else {
                // explicit IP
                interfaceConfig.addInterface(address);
                if (warnForNonLoopback) {
                    log.warn("Hazelcast is bound to external network interfaces. Make sure it is secured through networking rules.");
                }
            }
        }
    }

    private void setTcpDiscoveryWithMembersList(final NetworkConfig networkConfig, final List<AddressPort> clusterMembers) {
        // Spring's Assert.notEmpty throws IllegalArgumentException for a null or empty list, so
        // startup stops before the TCP join is enabled.
        Assert.notEmpty(clusterMembers, "TCP discovery requires a static list of cluster member node addresses");

        final TcpIpConfig tcpIpConfig = networkConfig.getJoin().getTcpIpConfig();
        tcpIpConfig.setEnabled(true);
        // Each member becomes its AddressPort string form, kept in the given order, and together
        // they form Hazelcast's static join list.
        final List<String> memberAddressStrings = clusterMembers.stream()
                .map(AddressPort::toString)
                .collect(Collectors.toList());
        tcpIpConfig.setMembers(memberAddressStrings);
    }

    /**
     * Returns the first non-null entry whose address is not blank, using that entry's own port or
     * else defaultPort. Only when no entry qualifies is defaultAddress:defaultPort returned. For
     * example, entries (null, localhost with no port) give localhost:5701.
     */
    private AddressPort resolvePreferredAddressPort(final String defaultAddress, final int defaultPort, final AddressPort... prioritizedAddresses) {
        for (final AddressPort addressPort : prioritizedAddresses) {
            if (addressPort != null) {
                final String address = addressPort.getAddress();
                final int port = addressPort.getPort() != null ? addressPort.getPort() : defaultPort;
                if (address != null && !address.trim().isEmpty()) {
                    return new AddressPort(address, port);
                }
            }
        }
        return new AddressPort(defaultAddress, defaultPort);
    }

    private AddressPort addressPortFromNullableString(String addressPortStr) {
        // Null and empty strings both map to null, so resolvePreferredAddressPort skips them; a
        // whitespace-only string is still handed to AddressPort.fromString.
        if (addressPortStr == null || addressPortStr.isEmpty()) {
            return null;
        }

        return AddressPort.fromString(addressPortStr);
    }

    /**
     * Resolves the loopback IP by trying the server details provider first, then the JDK's
     * InetAddress.getLoopbackAddress, then the literal 127.0.0.1.
     */
    private String getLoopbackIPAddress() {
        // check the server details provider
        String address = null;
        if (serverDetailsProvider.getLoopbackAddress() != null) {
            address = serverDetailsProvider.getLoopbackAddress().getHostAddress();
        }

        // check InetAddress
        if (address == null) {
            final InetAddress inetAddress = InetAddress.getLoopbackAddress();
            if (inetAddress != null) {
                address = InetAddress.getLoopbackAddress().getHostAddress();
            }
        }

        // use hard-coded value
        if (address == null) {
            address = "127.0.0.1";
        }

        return address;
    }

    private boolean isEfmSecured() {
        // This result only chooses between the two standalone branches; clustered branches ignore
        // it.
        return serverProperties.getSsl() != null && serverProperties.getSsl().isEnabled();
    }

    private boolean isStunnelEnabled() {
        // A missing stunnel section counts as disabled.
        return clusterProperties.getStunnel() != null && clusterProperties.getStunnel().isEnabled();
    }
}
