// Stands in for PlaceholderAPI's PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import stub.placeholderapi.PapiPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        // Unlike PlaceholderAPI, this skips any canRegister check.
        return PapiPlugin.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }
}
