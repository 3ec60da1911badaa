// Stands in for Velocity's ConnectionRequestBuilder.
package com.velocitypowered.api.proxy;

public interface ConnectionRequestBuilder {
    void fireAndForget();
}
