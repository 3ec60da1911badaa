// Stands in for the PlaceholderAPI plug-in; `papi parse <player> <text>` prints the filled text.
package stub.placeholderapi;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class PapiPlugin extends JavaPlugin {
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // This usage check only needs three or more arguments starting with parse, and no
        // permission is checked here.
        getCommand("papi").setExecutor((sender, command, label, args) -> {
            if (args.length < 3 || !args[0].equals("parse")) {
                sender.sendMessage("/papi parse <player> <text>");
                return true;
            }
            String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(args[1]), text));
            return true;
        });
    }
}
