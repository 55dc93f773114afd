/*
 * Backend stand-in (test code): stands in for the app's backend server. Coins, payments and wishes (api/misc.md).
 */
package com.galravia.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class CoinActs extends ActGroup {

    /** The WeChat Pay merchant of the stand-in: app id, merchant id and its signing key. */
    static final String APP_ID = "wx5d3a9e0c71b2f846";
    static final String PARTNER_ID = "1488120602";
    private static final String PAY_KEY = "galraviastandinpaykey0000000000k";
    /** An amulet goes up to this level; each step costs UPGRADE_COINS times the current level. */
    static final int MAX_LEVEL = 5;
    static final int UPGRADE_COINS = 20;

    public CoinActs(Store store) {
        super(store);
        on("prepay", this::prepay);
        on("payResult", call -> trade(call).paid ? 1 : 0);
        on("wishStatus", this::wishStatus);
        on("upgradeWish", this::upgradeWish);
    }

    /** The pay request for the user's unpaid trade, signed as WeChat Pay's app payments are. */
    private Object prepay(HttpCall call) {
        Store.Trade trade = trade(call);
        if (trade.paid) {
            throw fail("订单已支付");
        }
        // The prepay id is made up here from the trade and a counter, whereas WeChat Pay issues it
        // when the order is placed with WeChat.
        Map<String, Object> req = new TreeMap<>(Json.obj("appid", APP_ID, "partnerid", PARTNER_ID,
                "prepayid", "wx" + Integer.toHexString(trade.id.hashCode()) + store.nextId(), "noncestr", Long.toHexString(System.nanoTime()),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : req.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        req.put("sign", md5(text.append("key=").append(PAY_KEY).toString()));
        req.put("trade_no", trade.id);
        return req;
    }

    /** The user's trade named by trade_no. */
    private Store.Trade trade(HttpCall call) {
        Store.User user = user(call);
        Store.Trade trade = store.trades.get(call.param("trade_no"));
        if (trade == null || trade.user != user) {
            throw fail("订单不存在");
        }
        return trade;
    }

    /** The home bubble: the user's wish that still runs, else wish_id 0 (no wish, the plain icon). */
    private Object wishStatus(HttpCall call) {
        Store.User user = userOrNull(call);
        for (Store.Wish wish : store.wishes) {
            if (wish.owner == user && wish.remainDays > 0) {
                return Json.obj("wishSwitchType", "1", "wish_icon", wish.icon, "wish_id", wish.id,
                        "remain_days", wish.remainDays, "max_days", wish.maxDays);
            }
        }
        return Json.obj("wishSwitchType", "1", "wish_icon", "https://img.boardclub.example/wish/0.png",
                "wish_id", 0, "remain_days", 0, "max_days", 1);
    }

    /** Raises the amulet of the user's own wish one level for its price. */
    private Object upgradeWish(HttpCall call) {
        Store.User user = user(call);
        Store.Wish wish = wish(store, call.intParam("wish_id"));
        if (wish == null || wish.owner != user) {
            throw fail("心愿不存在");
        }
        if (wish.level >= MAX_LEVEL) {
            throw fail("仙符已是最高等级");
        }
        spend(user, upgradeCost(wish), "升级仙符「" + wish.title + "」");
        wish.level++;
        return "";
    }

    static int upgradeCost(Store.Wish wish) {
        return UPGRADE_COINS * wish.level;
    }

    static Store.Wish wish(Store store, int id) {
        for (Store.Wish wish : store.wishes) {
            if (wish.id == id) {
                return wish;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
