/*
 * Works out, once at construction, where this web server can be reached and which network
 * addresses belong to this machine. The constructor reads Spring Boot's ServerProperties to get
 * the scheme, port, host and context path. It also collects the loopback address, every interface
 * address and the local host address into one set. getBaseUriBestGuess joins the stored parts into
 * a URI string and caches it on first use. isAnInterfaceOfThisServer compares a name or IP text
 * against that set, and each check may run DNS lookups.
 */
package com.wellerix.cem.efm.cluster;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.stereotype.Service;

@Service
public class ServerDetailsProvider {

    private final String scheme;
    private final Integer port;
    private final String hostnameOrAddress;
    private final String contextPath;
    private final InetAddress loopbackAddress = InetAddress.getLoopbackAddress();
    /**
     * A HashSet, so an address found by more than one route (configured address, interface walk,
     * local host) is stored only once.
     */
    private final Collection<InetAddress> allInetAddressesForThisServer = new HashSet<>();
    private String baseUri;

    @Autowired
    public ServerDetailsProvider(final ServerProperties serverProperties) {
        // A null Ssl section counts as not enabled, so the scheme falls back to "http".
        scheme = serverProperties.getSsl() != null && serverProperties.getSsl().isEnabled() ? "https" : "http";
        port = serverProperties.getPort();
        String host = null;
        InetAddress configuredAddress = serverProperties.getAddress();
        if (configuredAddress!=null) {
            allInetAddressesForThisServer.add(configuredAddress);
            host = serverProperties.getAddress().getHostName();
            if (host==null) {
                host = configuredAddress.getHostAddress();
            }
            if (host==null) {
                host = configuredAddress.getCanonicalHostName();
            }
        }
        if (host==null) {
            try {
                // this does a reverse DNS lookup, and may take a few seconds, or throw an exception if the network is down.
                // this is unavoidable, since we don't know what address Spring-Boot is configured to bind on
                host = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException localhostUnresolvable) {
                // With no resolvable host, hostnameOrAddress stays null and the base URI shows
                // "<host>" in its place.
                host = null;
            }
        }
        hostnameOrAddress = host;
        String path = null;
        if (serverProperties.getServlet()!=null) {
            path = serverProperties.getServlet().getContextPath();
            if (path!=null) {
                // Only one trailing slash is dropped, so the context path can be appended straight
                // after the port: "/efm/" becomes "/efm", and "/" becomes "".
                if (path.endsWith("/")) {
                    path = path.substring(0,path.length()-1);
                }
            }
        }
        contextPath = path;
        try {
            // The loopback address is added before the interface walk, so it is in the set even if
            // that walk throws.
            allInetAddressesForThisServer.add(InetAddress.getLoopbackAddress());
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    allInetAddressesForThisServer.add(inetAddresses.nextElement());
                }
            }
            // Last, so a local host name that cannot be resolved keeps the addresses above.
            allInetAddressesForThisServer.add(InetAddress.getLocalHost());
        } catch (UnknownHostException | SocketException networkEx) {
            // addresses collected so far are kept
        }
    }

    public String getBaseUriBestGuess() {
        if (baseUri==null) {
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append(scheme!=null ? scheme : "http").append("://");
            uriBuilder.append(hostnameOrAddress!=null ? hostnameOrAddress : "<host>");
            uriBuilder.append((port!=null) ? ":"+port.toString() : "");
            uriBuilder.append((contextPath!=null) ? contextPath : "");
            baseUri = uriBuilder.toString();
        }
        return baseUri;
    }

    public String getScheme() {
        return scheme;
    }

    public Integer getPort() {
        return port;
    }

    public String getHostnameOrAddress() {
        return hostnameOrAddress;
    }

    public String getContextPath() {
        return contextPath;
    }

    public InetAddress getLoopbackAddress() {
        return loopbackAddress;
    }

    /**
     * A match is case-insensitive and checks three forms of each stored address: its IP text, its
     * host name and its canonical host name. The method returns true at the first address that
     * matches.
     */
    public boolean isAnInterfaceOfThisServer(final String ipOrHostname) {
        Optional<InetAddress> matched =
                allInetAddressesForThisServer.stream()
                        .filter(ia ->
                            ipOrHostname.equalsIgnoreCase(ia.getHostAddress())
                                    || ipOrHostname.equalsIgnoreCase(ia.getHostName())
                                    || ipOrHostname.equalsIgnoreCase(ia.getCanonicalHostName())
                        ).findFirst();
        return matched.isPresent();
    }

}
