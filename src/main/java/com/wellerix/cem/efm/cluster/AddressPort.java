package com.wellerix.cem.efm.cluster;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A host name or IP address with an optional port, written as "address", "address:port" or, for
 * IPv6, "[address]:port".
 */
public class AddressPort {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private final String address;
    private final Integer port;

    public AddressPort(final String address, final Integer port) {
        this.address = address;
        this.port = port;
    }

    public static AddressPort fromString(final String addressPort) {
        final String value = addressPort.trim();
        // For "[::1]:8080", end is 4 and colon is 5, giving address ::1 and port 8080. Without a
        // leading bracket, end is -1.
        final int end = value.startsWith("[") ? value.indexOf(']') : -1;
        final int colon = value.lastIndexOf(':');
        if (end > 0) {
            // A colon inside the brackets, as in "[::1]", sits before end, so the port stays null.
            return new AddressPort(value.substring(1, end), colon > end ? parsePort(value, colon) : null);
        }
        // no colon, or more than one (a bare IPv6 address): no port
        if (colon < 0 || value.indexOf(':') != colon) {
            return new AddressPort(value, null);
        }
        return new AddressPort(value.substring(0, colon), parsePort(value, colon));
    }

    private static Integer parsePort(final String value, final int colon) {
        try {
            // The range is not checked: "host:99999" yields 99999, while "host:" fails on the
            // empty number.
            return Integer.valueOf(value.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid port in address '" + value + "'");
        }
    }

    public String getAddress() {
        return address;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * @return whether the address is an IP address ("localhost" counts as one), or null when there is no address
     */
    public Boolean isIP() {
        // Any colon is taken to mean an IPv6 address.
        return address == null ? null : address.equalsIgnoreCase("localhost") || address.contains(":") || IPV4.matcher(address).matches();
    }

    /**
     * @return whether the address is a host name, or null when there is no address
     */
    public Boolean isHostname() {
        return address == null ? null : !isIP();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof AddressPort && Objects.equals(address, ((AddressPort) o).address) && Objects.equals(port, ((AddressPort) o).port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, port);
    }

    @Override
    public String toString() {
        final String host = address != null && address.contains(":") ? "[" + address + "]" : address;
        return port == null ? host : host + ":" + port;
    }
}
