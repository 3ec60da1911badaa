/*
 * Each run resets a 180-second Redis expiry on this server's info key, so the entry lapses once
 * runs stop; one shared instance is exposed.
 */
package cn.quavevo.mc.plugin.ball.common.thread;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;

import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;

public class LockUpdateThread implements Runnable {
    public static final LockUpdateThread INSTANCE = new LockUpdateThread();

    private LockUpdateThread() {
    }

    @Override
    public void run() {
        String key = "HamsterBall:ServerInfo:" + BallAPI.getInstance().getLocalServerInfo().getId();

        // A fresh connection is opened per run and closed by try-with-resources.
        try (StatefulRedisConnection<String, String> connection = BallAPI.getInstance().getRedisClient().connect()) {
            RedisCommands<String, String> redis = connection.sync();
            // If the key is absent, Redis does nothing here.
            redis.expire(key, 180);
        }
    }
}
