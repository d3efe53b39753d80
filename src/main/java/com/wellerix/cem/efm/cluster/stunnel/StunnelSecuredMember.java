/*
 * Holds three AddressPort values for one cluster member, plus two flags, as a mutable bean. Each
 * address can be set either as a ready AddressPort or from a host string and port, which builds a
 * new AddressPort. No field is checked, so any address may stay null.
 */
package com.wellerix.cem.efm.cluster.stunnel;

import com.wellerix.cem.efm.cluster.AddressPort;

class StunnelSecuredMember {
    private AddressPort bindAddress;
    private AddressPort tunnelServerAddress;
    private AddressPort tunnelClientAddress;
    /**
     * Defaults to true, so a member counts as included until it is set false.
     */
    private boolean includedInStunnelConf = true;
    /**
     * Defaults to false.
     */
    private boolean thisInstance;

    /**
     * Leaves every address null and the flags at their defaults.
     */
    public StunnelSecuredMember() {
    }

    /**
     * Only the addresses are set, and the flags keep their defaults.
     */
    public StunnelSecuredMember(AddressPort bindAddress, AddressPort tunnelServerAddress, AddressPort tunnelClientAddress) {
        this.bindAddress = bindAddress;
        this.tunnelServerAddress = tunnelServerAddress;
        this.tunnelClientAddress = tunnelClientAddress;
    }

    /**
     * Each call replaces the previous bind address with a new AddressPort, instead of changing the
     * old one in place.
     */
    public void setBindAddress(String address, int port) {
        this.bindAddress = new AddressPort(address, port);
    }

    public void setTunnelServerAddress(String address, int port) {
        this.tunnelServerAddress = new AddressPort(address, port);
    }

    public void setTunnelClientAddress(String address, int port) {
        this.tunnelClientAddress = new AddressPort(address, port);
    }

    public AddressPort getBindAddress() {
        return bindAddress;
    }

    public AddressPort getTunnelServerAddress() {
        return tunnelServerAddress;
    }

    public AddressPort getTunnelClientAddress() {
        return tunnelClientAddress;
    }

    public boolean isIncludedInStunnelConf() {
        return includedInStunnelConf;
    }

    public boolean isThisInstance() {
        return thisInstance;
    }

    public void setBindAddress(AddressPort bindAddress) {
        this.bindAddress = bindAddress;
    }

    public void setTunnelServerAddress(AddressPort tunnelServerAddress) {
        this.tunnelServerAddress = tunnelServerAddress;
    }

    public void setTunnelClientAddress(AddressPort tunnelClientAddress) {
        this.tunnelClientAddress = tunnelClientAddress;
    }

    public void setIncludedInStunnelConf(boolean includedInStunnelConf) {
        this.includedInStunnelConf = includedInStunnelConf;
    }

    public void setThisInstance(boolean thisInstance) {
        this.thisInstance = thisInstance;
    }

    @Override
    public String toString() {
        // Each address is printed through AddressPort's own toString. A null address prints as
        // "null" through string concatenation.
        return "StunnelSecuredMember(bindAddress=" + this.getBindAddress() + ", tunnelServerAddress=" + this.getTunnelServerAddress() + ", tunnelClientAddress=" + this.getTunnelClientAddress() + ", includedInStunnelConf=" + this.isIncludedInStunnelConf() + ", thisInstance=" + this.isThisInstance() + ")";
    }
}
