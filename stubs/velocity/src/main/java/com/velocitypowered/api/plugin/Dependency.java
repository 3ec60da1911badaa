// Stands in for Velocity's @Dependency.
package com.velocitypowered.api.plugin;

public @interface Dependency {
    String id();
}
