/*
 * Minimal logging contract that CoreAPI code uses whatever the platform's logger is.
 */
package cn.quavevo.mc.plugin.core.common.util;

/**
 * 各平台通用的简单日志记录器.
 */
public interface SimpleLogger {

    void info(String message);

    void error(Throwable throwable, String message);
}
