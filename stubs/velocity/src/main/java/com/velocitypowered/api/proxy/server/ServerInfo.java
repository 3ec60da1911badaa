// Stands in for Velocity's ServerInfo.
package com.velocitypowered.api.proxy.server;

import java.net.InetSocketAddress;

public final class ServerInfo {
    private final String name;

    /**
     * The address is dropped here, while Velocity's ServerInfo keeps it.
     */
    public ServerInfo(String name, InetSocketAddress address) { this.name = name; }
    public String getName() { return name; }
}
