/*
 * Prints the two values that NeteaseServerConfig reports, one per line, each prefixed by its key.
 * The test matches these lines.
 */
package cn.quavevo.mc.auth.config;

/**
 * 示例: 打印工作目录下 netease.yml 的配置, 不存在时先写出内置的默认文件.
 */
public final class NeteaseConfigExample {
    private NeteaseConfigExample() {}

    public static void main(String[] args) {
        System.out.println("auth-url: " + NeteaseServerConfig.getAuthUrl());
        System.out.println("game-id: " + NeteaseServerConfig.getGameId());
    }
}
