// Stands in for the Vault plug-in; `eco` plays a plug-in that uses the registered Economy.
package stub.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Vault itself has no eco command; here, any first word other than deposit or withdraw prints the
 * balance.
 */
public class VaultPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        getCommand("eco").setExecutor((sender, command, label, args) -> {
            Economy eco = Bukkit.getServicesManager().load(Economy.class);
            if (eco == null || args.length < 2) {
                sender.sendMessage(eco == null ? "no economy" : "/eco balance|deposit|withdraw <player> [amount]");
                return true;
            }
            OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
            double amount = args.length > 2 ? Double.parseDouble(args[2]) : 0;
            EconomyResponse r = switch (args[0]) {
                case "deposit" -> eco.depositPlayer(player, amount);
                case "withdraw" -> eco.withdrawPlayer(player, amount);
                default -> null;
            };
            sender.sendMessage(r == null ? "balance: " + eco.format(eco.getBalance(player))
                    : r.type + " amount: " + r.amount + " balance: " + r.balance + " error: " + r.errorMessage);
            return true;
        });
    }
}
