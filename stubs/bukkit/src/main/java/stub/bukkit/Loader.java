// Stands in for Bukkit's plug-in class loader: one per jar, also finding the other plug-ins' classes.
package stub.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Loader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    public final String name;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    final String main;
    final List<String> depend;
    final List<String> softdepend;
    private final List<Loader> all;
    JavaPlugin plugin;
    volatile boolean enabled;

    @SuppressWarnings("unchecked")
    Loader(File jar, List<Loader> all) throws IOException {
        super(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader());
        this.all = all;
        Map<String, Object> yml;
        // A jar without plugin.yml fails here with NullPointerException, and name and main go
        // unchecked, whereas Bukkit rejects a description that lacks a name, main or version.
        try (InputStream in = findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        name = (String) yml.get("name");
        main = (String) yml.get("main");
        depend = (List<String>) yml.getOrDefault("depend", List.of());
        softdepend = (List<String>) yml.getOrDefault("softdepend", List.of());
        Map<String, ?> cmds = (Map<String, ?>) yml.getOrDefault("commands", Map.of());
        cmds.keySet().forEach(c -> commands.put(c.toLowerCase(), new PluginCommand(c)));
    }

    @Override
    protected Class<?> findClass(String n) throws ClassNotFoundException {
        try {
            return own(n);
        } catch (ClassNotFoundException e) {
            for (Loader l : all) {
                try {
                    if (l != this) return l.own(n);
                } catch (ClassNotFoundException ignored) {
                }
            }
            throw e;
        }
    }

    private Class<?> own(String n) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(n)) {
            Class<?> c = findLoadedClass(n);
            return c != null ? c : super.findClass(n);
        }
    }
}
