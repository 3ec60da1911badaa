// Stands in for Bukkit's JavaPlugin: a plug-in's main class, loaded by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import stub.bukkit.Loader;

public abstract class JavaPlugin implements Plugin {
    private final Loader loader = (Loader) getClass().getClassLoader();
    private final Logger logger = Logger.getLogger(loader.name);

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return loader.name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getDataFolder() {
        // Always plugins/<name> under the working directory, whereas Bukkit uses a folder beside
        // the plugin's jar.
        return new File("plugins", loader.name);
    }

    /** A file of this plug-in's jar, or null. */
    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        return loader.commands.get(name.toLowerCase());
    }
}
