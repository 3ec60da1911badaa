/*
 * Runs console commands and player commands that other servers send through the shared event bus.
 * Each handler schedules the dispatch with runTask, so the command executes on the server main
 * thread, whatever thread delivered the event.
 */
package cn.quavevo.mc.plugin.ball.bukkit.listener;

import cn.quavevo.mc.plugin.ball.bukkit.HamsterBallPlugin;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchConsoleCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchPlayerCommandEvent;

import com.google.common.eventbus.Subscribe;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * 在游戏服务器主线程执行其他服务器派发的控制台命令与玩家命令.
 */
public class BallBukkitListener {
    /**
     * The single instance, which the plugin registers on the event bus after the API starts.
     */
    public static final BallBukkitListener INSTANCE = new BallBukkitListener();

    private BallBukkitListener() {
    }

    @Subscribe
    public void onDispatchConsoleCommand(DispatchConsoleCommandEvent event) {
        // 服务器 ID 为空时所有服务器执行, 否则仅该服务器执行
        if (event.getServerID() != null && !BallAPI.getInstance().isLocalServer(event.getServerID())) return;

        // The server filter is checked at once, and only the dispatch is deferred to the next
        // tick.
        Bukkit.getScheduler().runTask(HamsterBallPlugin.getInstance(),
                () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), event.getCommand()));
    }

    @Subscribe
    public void onDispatchPlayerCommand(DispatchPlayerCommandEvent event) {
        // The player lookup also runs inside the task, on the main thread, so it sees the online
        // list at the moment of dispatch.
        Bukkit.getScheduler().runTask(HamsterBallPlugin.getInstance(), () -> {
            // UUID 为空时本服所有玩家执行, 否则仅该玩家执行 (不在本服则忽略)
            if (event.getUuid() != null) {
                Player player = Bukkit.getPlayer(event.getUuid());
                // A null player is not on this server, so nothing runs and the broadcast loop
                // below is skipped.
                if (player != null) Bukkit.dispatchCommand(player, event.getCommand());
                return;
            }
            for (Player player : Bukkit.getOnlinePlayers()) {
                Bukkit.dispatchCommand(player, event.getCommand());
            }
        });
    }
}
