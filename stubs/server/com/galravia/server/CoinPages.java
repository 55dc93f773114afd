/*
 * Backend stand-in (test code): stands in for the app's backend server. Coin and wish pages (api/web.md): coins, history, rules, rewards, wishes.
 */
package com.galravia.server;

import java.io.IOException;
import java.util.List;

import static com.galravia.server.WebPages.esc;
import static com.galravia.server.WebPages.page;

public final class CoinPages {

    /** Top-up packages: coins, price in yuan. */
    private static final int[][] PACKAGES = {{60, 6}, {300, 30}, {1280, 128}};
    private static final int[] REWARDS = {5, 10, 50};
    private static final String NOT_ENOUGH = WebPages.SITE + BackendServer.MODULE + "?act=NotEnough";

    private final Store store;

    public CoinPages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("coins", this::coins);
        web.pages.put("coinsDetail", this::coinsDetail);
        web.pages.put("coinsRule", call -> call.sendHtml(200, page(call, "仙贝规则", "<h1>仙贝规则</h1>\n<ul>\n"
                + "<li>仙贝可用于匿名发帖、删除帖子、加入黑名单、升级仙符和打赏。</li>\n"
                + "<li>1元可充值10仙贝，充值后不可退还。</li>\n<li>收到的打赏直接计入仙贝余额。</li>\n</ul>\n")));
        web.pages.put("coinsReward", this::coinsReward);
        web.pages.put("wishList", this::wishList);
        web.pages.put("wishDetail", this::wishDetail);
        web.pages.put("wishShare", this::wishShare);
    }

    /** The balance and the top-up packages; posting a package makes an unpaid trade and leads to the WechatPay link. */
    private void coins(HttpCall call) throws IOException {
        Store.User user = store.user(call.cookie("sessionhash"));
        if (user == null) {
            call.sendHtml(200, page(call, "我的仙贝", "<p>请先登录</p>\n"));
            return;
        }
        for (int[] pack : PACKAGES) {
            if ("POST".equals(call.method) && call.intParam("coins") == pack[0]) {
                Store.Trade trade = new Store.Trade();
                trade.id = "T" + store.nextId();
                trade.user = user;
                trade.coins = pack[0];
                trade.price = pack[1];
                store.trades.put(trade.id, trade);
                call.redirect(WebPages.SITE + BackendServer.MODULE + "?act=WechatPay&trade_no=" + trade.id);
                return;
            }
        }
        StringBuilder body = new StringBuilder("<h1>我的仙贝</h1>\n<p id=\"balance\">仙贝余额：")
                .append(user.coins).append("</p>\n<h2>充值</h2>\n");
        for (int[] pack : PACKAGES) {
            body.append("<form method=\"post\" action=\"module.php?act=coins\"><input type=\"hidden\" name=\"coins\" value=\"")
                    .append(pack[0]).append("\"><button>").append(pack[0]).append("仙贝 ￥").append(pack[1]).append("</button></form>\n");
        }
        body.append("<p><a href=\"module.php?act=wishList\">心愿墙：用仙贝升级仙符</a> <a href=\"module.php?act=coinsRule\">仙贝规则</a></p>\n")
                .append("<script>function PaySuccess(id){location.reload();}</script>\n");
        call.sendHtml(200, page(call, "我的仙贝", body.toString()));
    }

    /** The user's coin changes, newest first. */
    private void coinsDetail(HttpCall call) throws IOException {
        Store.User user = store.user(call.cookie("sessionhash"));
        StringBuilder body = new StringBuilder("<h1>仙贝明细</h1>\n<ul id=\"records\">\n");
        List<Store.CoinRecord> log = store.coinLog;
        int shown = 0;
        for (int i = log.size() - 1; i >= 0 && user != null; i--) {
            Store.CoinRecord record = log.get(i);
            if (record.user == user) {
                shown++;
                body.append("<li><span class=\"reason\">").append(esc(record.reason)).append("</span> <span class=\"amount\">")
                        .append(record.amount > 0 ? "+" : "").append(record.amount).append("</span> <span class=\"time\">")
                        .append(esc(record.time)).append("</span></li>\n");
            }
        }
        if (shown == 0) {
            body.append("<li class=\"empty\">暂无记录</li>\n");
        }
        call.sendHtml(200, page(call, "仙贝明细", body.append("</ul>\n").toString()));
    }

    /**
     * Rewarding the poster of a topic's floor (post_id, 0 = the topic itself): GET shows the
     * amounts, POST coins=N moves them from the user to the poster; too few coins lead to the
     * NotEnough link.
     */
    private void coinsReward(HttpCall call) throws IOException {
        Store.User user = store.user(call.cookie("sessionhash"));
        Store.Topic topic = store.topic(call.intParam("topic_id"));
        if (topic == null) {
            WebPages.notFound(call);
            return;
        }
        Store.User poster = topic.poster;
        for (Store.Reply reply : topic.replies) {
            if (reply.id == call.intParam("post_id")) {
                poster = reply.poster;
            }
        }
        String title = "「" + topic.title + "」";
        String message = "";
        int coins = call.intParam("coins");
        if (user == null) {
            message = "请先登录";
        } else if (user == poster) {
            message = "不能打赏自己";
        } else if ("POST".equals(call.method) && coins > 0) {
            if (user.coins < coins) {
                call.redirect(NOT_ENOUGH);
                return;
            }
            store.addCoins(user, -coins, "打赏" + title);
            store.addCoins(poster, coins, "收到打赏" + title);
            message = "打赏成功";
        }
        StringBuilder body = new StringBuilder("<h1>打赏</h1>\n<p>给 ").append(esc(poster.name)).append(" 打赏").append(esc(title)).append("</p>\n");
        if (!message.isEmpty()) {
            body.append("<p id=\"message\">").append(message).append("</p>\n");
        }
        if (user != null && user != poster) {
            body.append("<p id=\"balance\">仙贝余额：").append(user.coins).append("</p>\n");
            for (int amount : REWARDS) {
                body.append("<form method=\"post\"><input type=\"hidden\" name=\"coins\" value=\"").append(amount)
                        .append("\"><button>").append(amount).append("仙贝</button></form>\n");
            }
        }
        call.sendHtml(200, page(call, "打赏", body.toString()));
    }

    private void wishList(HttpCall call) throws IOException {
        StringBuilder body = new StringBuilder("<h1>心愿墙</h1>\n<ul id=\"wishes\">\n");
        for (Store.Wish wish : store.wishes) {
            body.append("<li id=\"w").append(wish.id).append("\"><a href=\"module.php?act=wishDetail&amp;wish_id=").append(wish.id)
                    .append("\">").append(esc(wish.title)).append("</a> ").append(level(wish))
                    .append(" <a href=\"module.php?act=wishShare&amp;wish_id=").append(wish.id).append("\">分享</a></li>\n");
        }
        call.sendHtml(200, page(call, "心愿墙", body.append("</ul>\n").toString()));
    }

    /** A wish; its owner gets the upgrade link with the price while the amulet can go up. */
    private void wishDetail(HttpCall call) throws IOException {
        Store.Wish wish = CoinActs.wish(store, call.intParam("wish_id"));
        if (wish == null) {
            WebPages.notFound(call);
            return;
        }
        StringBuilder body = new StringBuilder("<h1>").append(esc(wish.title)).append("</h1>\n<p>")
                .append(esc(wish.owner.name)).append(" 的心愿</p>\n<p id=\"level\">").append(level(wish)).append("</p>\n");
        if (wish.owner == store.user(call.cookie("sessionhash")) && wish.level < CoinActs.MAX_LEVEL) {
            int cost = CoinActs.upgradeCost(wish);
            body.append("<a href=\"module.php?act=UpGradeByCoins&amp;coins_num=").append(cost).append("&amp;wish_id=")
                    .append(wish.id).append("\">升级仙符（").append(cost).append("仙贝）</a>\n");
        }
        body.append("<a href=\"module.php?act=wishShare&amp;wish_id=").append(wish.id).append("\">分享</a>\n");
        call.sendHtml(200, page(call, wish.title, body.toString()));
    }

    /** The card that the share panel captures as a picture. */
    private void wishShare(HttpCall call) throws IOException {
        Store.Wish wish = CoinActs.wish(store, call.intParam("wish_id"));
        if (wish == null) {
            WebPages.notFound(call);
            return;
        }
        call.sendHtml(200, page(call, wish.title, "<div class=\"card\"><img src=\"" + esc(wish.icon) + "\">\n<h2>"
                + esc(wish.title) + "</h2>\n<p>" + level(wish) + "</p>\n<p>来自 " + esc(wish.owner.name) + " 的心愿</p></div>\n"));
    }

    private static String level(Store.Wish wish) {
        return "仙符 Lv" + wish.level + "，剩余" + wish.remainDays + "天";
    }
}
