/*
 * Adapts an SLF4J Logger to SimpleLogger. error passes the throwable as the last argument, so
 * SLF4J logs its stack trace after the message.
 */
package cn.quavevo.mc.plugin.core.velocity.util;

import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;

/**
 * 基于 SLF4J 的简单日志记录器 (Velocity).
 */
@AllArgsConstructor
public class VelocitySimpleLogger implements SimpleLogger {

    private final Logger logger;

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void error(Throwable throwable, String message) {
        logger.error(message, throwable);
    }
}
