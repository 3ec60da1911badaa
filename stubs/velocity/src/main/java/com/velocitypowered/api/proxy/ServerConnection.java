// Stands in for Velocity's ServerConnection.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

public interface ServerConnection {
    RegisteredServer getServer();

    ServerInfo getServerInfo();
}
