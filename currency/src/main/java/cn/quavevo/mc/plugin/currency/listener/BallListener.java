/*
 * Guava event-bus subscriber that applies currency type changes announced on
 * CurrencyPlugin.BALL_CHANNEL to this server. It passes broadcast false, so a change is not
 * announced again.
 */
package cn.quavevo.mc.plugin.currency.listener;

import cn.quavevo.mc.plugin.ball.common.event.message.MessageReceivedEvent;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import com.google.common.eventbus.Subscribe;

import java.sql.SQLException;

/**
 * 把其他服务器广播的货币类型更新与删除同步到本服内存.
 */
public class BallListener {
    public static final BallListener INSTANCE = new BallListener();
    /**
     * These names are sent as the action by CurrencyDataManager and serve as switch labels here,
     * which requires compile-time constants.
     */
    public static final String UPDATE_TYPE = "CurrencyTypeUpdate";
    public static final String DELETE_TYPE = "CurrencyTypeDelete";

    private BallListener() {
    }

    @Subscribe
    public void onMessageReceived(MessageReceivedEvent event) {
        if (!CurrencyPlugin.BALL_CHANNEL.equals(event.getChannel())) {
            return;
        }
        try {
            switch (event.getAction()) {
                case UPDATE_TYPE:
                    // The content is decoded with the CoreAPI Gson into a CurrencyType, which is
                    // then also written to this server's database through REPLACE.
                    CurrencyDataManager.updateCurrencyType(CoreAPI.getInstance().getGson().fromJson(event.getContent(), CurrencyType.class), false);
                    break;
                case DELETE_TYPE:
                    CurrencyDataManager.deleteCurrencyType(event.getContent().getAsString(), false);
                    break;
                default:
                    break;
            }
        } catch (SQLException e) {
            // Database failures are handed to CurrencyPlugin.error instead of escaping the
            // subscriber.
            CurrencyPlugin.error(e);
        }
    }
}
