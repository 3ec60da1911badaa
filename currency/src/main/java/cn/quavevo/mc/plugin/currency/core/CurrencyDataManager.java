/*
 * Keeps currency types in an in-memory map mirrored from hamster_currency_type, and reads or
 * writes player balances directly in hamster_currency_player. init creates both tables and fills
 * the map, so it must run before lookups. Type changes go first to the database, then to the map,
 * then optionally out through BallAPI. Balance changes all funnel into one upsert in change, where
 * each caller chooses the value for a new row and the expression for an existing one.
 */
package cn.quavevo.mc.plugin.currency.core;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;
import cn.quavevo.mc.plugin.currency.listener.BallListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 货币类型 (内存中) 与玩家余额 (数据库中) 的管理.
 */
public final class CurrencyDataManager {
    /**
     * Keyed by currency ID, the same value the type table uses as its primary key.
     */
    private static final Map<String, CurrencyType> TYPES = new ConcurrentHashMap<>();

    private CurrencyDataManager() {
    }

    /**
     * 创建缺少的数据表, 并读取所有货币类型.
     */
    public static void init() throws SQLException {
        try (Connection connection = CoreAPI.getInstance().getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS hamster_currency_type(" +
                    "id VARCHAR(36) PRIMARY KEY, name VARCHAR(64) NOT NULL, default_amount DOUBLE NOT NULL)");
            // The composite key (uuid, type_id) gives one balance row per player and currency,
            // which the ON DUPLICATE KEY clause in change relies on.
            statement.execute("CREATE TABLE IF NOT EXISTS hamster_currency_player(" +
                    "uuid CHAR(36) NOT NULL, type_id VARCHAR(36) NOT NULL, amount DOUBLE NOT NULL, PRIMARY KEY(uuid, type_id))");
            try (ResultSet set = statement.executeQuery("SELECT id, name, default_amount FROM hamster_currency_type")) {
                while (set.next()) {
                    TYPES.put(set.getString(1), new CurrencyType(set.getString(1), set.getString(2), set.getDouble(3)));
                }
            }
        }
    }

    @Nullable
    public static CurrencyType getCurrencyType(@NotNull String id) {
        return TYPES.get(id);
    }

    @NotNull
    public static Collection<CurrencyType> getCurrencyTypes() {
        // Returns a live view of the map's values, so later additions or deletions show up through
        // it.
        return TYPES.values();
    }

    /**
     * 把货币类型写入数据库与内存; broadcast 为 true 时还通知其他服务器.
     */
    public static void updateCurrencyType(@NotNull CurrencyType type, boolean broadcast) throws SQLException {
        // REPLACE INTO is MySQL syntax that deletes and reinserts any row with the same id, so one
        // statement both creates and renames.
        try (Connection connection = CoreAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "REPLACE INTO hamster_currency_type(id, name, default_amount) VALUES (?, ?, ?)")) {
            statement.setString(1, type.getId());
            statement.setString(2, type.getName());
            statement.setDouble(3, type.getDefaultAmount());
            statement.executeUpdate();
        }
        // The map is updated only after the row is written, so if executeUpdate throws, memory
        // keeps the old type.
        TYPES.put(type.getId(), type);
        if (broadcast) {
            // BallListener calls this with broadcast false, so an update received from elsewhere
            // is not sent out again.
            BallAPI.getInstance().sendRawBallMessage(CurrencyPlugin.BALL_CHANNEL, BallListener.UPDATE_TYPE, type);
        }
    }

    /**
     * 从数据库与内存删除货币类型; broadcast 为 true 时还通知其他服务器.
     */
    public static void deleteCurrencyType(@NotNull String id, boolean broadcast) throws SQLException {
        try (Connection connection = CoreAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM hamster_currency_type WHERE id = ?")) {
            statement.setString(1, id);
            // Only the type row is deleted; balance rows in hamster_currency_player with this
            // type_id remain.
            statement.executeUpdate();
        }
        TYPES.remove(id);
        if (broadcast) {
            BallAPI.getInstance().sendRawBallMessage(CurrencyPlugin.BALL_CHANNEL, BallListener.DELETE_TYPE, id);
        }
    }

    public static void givePlayerCurrency(@NotNull UUID uuid, @NotNull CurrencyType type, double amount) throws SQLException {
        // A player without a row starts from the default: with default 100, giving 10 inserts 110,
        // while an existing row of 50 becomes 60.
        change(uuid, type, type.getDefaultAmount() + amount, "amount + ?", amount);
    }

    public static void takePlayerCurrency(@NotNull UUID uuid, @NotNull CurrencyType type, double amount) throws SQLException {
        // Subtracts in the same way: with default 100, taking 30 from a player without a row
        // inserts 70, and an existing 50 becomes 20.
        change(uuid, type, type.getDefaultAmount() - amount, "amount - ?", amount);
    }

    public static void setPlayerCurrency(@NotNull UUID uuid, @NotNull CurrencyType type, double amount) throws SQLException {
        // Both branches write amount itself, because the update expression is only the parameter.
        change(uuid, type, amount, "?", amount);
    }

    /**
     * 没有记录时以 first 插入, 否则把余额改为 update 表达式 (其参数为 amount).
     */
    private static void change(UUID uuid, CurrencyType type, double first, String update, double amount) throws SQLException {
        // update is spliced into the SQL text, and each caller passes a literal with exactly one
        // placeholder, bound as parameter 4. Parameter 3 is used only when a new row is inserted.
        try (Connection connection = CoreAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO hamster_currency_player(uuid, type_id, amount) " +
                     "VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE amount = " + update)) {
            statement.setString(1, uuid.toString());
            statement.setString(2, type.getId());
            statement.setDouble(3, first);
            statement.setDouble(4, amount);
            statement.executeUpdate();
        }
    }

    /**
     * @return 玩家已有记录的余额, 货币ID → 金额
     */
    @NotNull
    public static Map<String, Double> getPlayerCurrency(@NotNull UUID uuid) throws SQLException {
        // Types the player has no row for are absent here, not filled with their default; the
        // single-type overload below supplies the default.
        Map<String, Double> map = new HashMap<>();
        try (Connection connection = CoreAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT type_id, amount FROM hamster_currency_player WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    map.put(set.getString(1), set.getDouble(2));
                }
            }
        }
        return map;
    }

    /**
     * @return 玩家此货币的余额, 没有记录时为货币的默认金额
     */
    public static double getPlayerCurrency(@NotNull UUID uuid, @NotNull CurrencyType type) throws SQLException {
        try (Connection connection = CoreAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT amount FROM hamster_currency_player WHERE uuid = ? AND type_id = ?")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, type.getId());
            try (ResultSet set = statement.executeQuery()) {
                // When no row exists, the type's default is returned and nothing is written.
                return set.next() ? set.getDouble(1) : type.getDefaultAmount();
            }
        }
    }
}
