/*
 * Adapts a java.util.logging Logger to SimpleLogger: info goes to level INFO, and errors go to
 * SEVERE with the throwable attached so its stack trace is logged.
 */
package cn.quavevo.mc.plugin.core.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;

/**
 * 基于 java.util.logging 的简单日志记录器 (Bukkit 与 BungeeCord).
 */
@AllArgsConstructor
public class JulSimpleLogger implements SimpleLogger {

    private final Logger logger;

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void error(Throwable throwable, String message) {
        logger.log(Level.SEVERE, message, throwable);
    }
}
