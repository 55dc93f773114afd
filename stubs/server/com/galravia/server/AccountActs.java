/*
 * Backend stand-in (test code): stands in for the app's backend server. Accounts (api/users.md): bindings, logout, privacy, blacklist, other users, follows.
 */
package com.galravia.server;

import java.util.Map;

public final class AccountActs extends ActGroup {

    /** What putting a user on the blacklist costs. */
    public static final int BLOCK_COINS = 10;

    public AccountActs(Store store) {
        super(store);
        on("userInfo", call -> Json.obj("name", target(call).name));
        on("bindings", this::bindings);
        on("logout", call -> {
            user(call);
            store.sessions.remove(call.param("sessionhash"));
            return "";
        });
        on("privacy", this::privacy);
        on("blacklist", this::blacklist);
        on("followUser", this::followUser);
    }

    /** The user named by targetUid. */
    private Store.User target(HttpCall call) {
        Store.User target = store.users.get(call.intParam("targetUid"));
        if (target == null) {
            throw fail("用户不存在");
        }
        return target;
    }

    /** type 0 the bound platforms, 1 bind (openId, pro from the platform's login), 2 unbind (pro). */
    private Object bindings(HttpCall call) {
        Store.User user = user(call);
        String pro = call.param("pro");
        if (call.intParam("type") == 0) {
            return user.bindings;
        }
        if (!pro.matches("WEIBO|QQ|WEIXIN")) {
            throw fail("不支持的平台");
        }
        if (call.intParam("type") == 2) {
            user.bindings.remove(pro);
            return "";
        }
        String openId = call.param("openId");
        if (openId.isEmpty() || call.param("accessToken").isEmpty()) {
            throw fail("授权失败");
        }
        for (Store.User other : store.users.values()) {
            Object bound = other.bindings.get(pro);
            if (other != user && bound != null && openId.equals(((Map<?, ?>) bound).get("openId"))) {
                throw fail("该账号已绑定其他用户");
            }
        }
        Map<String, Object> binding = Json.obj("openId", openId, "openIdUserName", user.name);
        user.bindings.put(pro, binding);
        return binding;
    }

    /** Without status: the page range others may see; with status 1-4: sets it. */
    private Object privacy(HttpCall call) {
        Store.User user = user(call);
        if (call.param("status").isEmpty()) {
            return Json.obj("status", user.privacy);
        }
        int status = call.intParam("status");
        if (status < 1 || status > 4) {
            throw fail("无效的设置");
        }
        user.privacy = status;
        return "";
    }

    /** type 0 whether the target is blocked and what blocking costs, 1 block (costs coins), 2 unblock. */
    private Object blacklist(HttpCall call) {
        Store.User user = user(call);
        Store.User target = target(call);
        Integer id = target.id;
        boolean blocked = user.blocked.contains(id);
        int type = call.intParam("type");
        if (type == 0) {
            return Json.obj("status", blocked, "coins", String.valueOf(BLOCK_COINS));
        }
        if (type == 2) {
            user.blocked.remove(id);
        } else if (target == user) {
            throw fail("不能把自己加入黑名单");
        } else if (!blocked) {
            spend(user, BLOCK_COINS, "加入黑名单");
            user.blocked.add(id);
        }
        return "";
    }

    /** type 0 whether the user follows the target, 1 follow, 2 unfollow; a user's blacklist bars following. */
    private Object followUser(HttpCall call) {
        Store.User user = user(call);
        Store.User target = target(call);
        Integer id = target.id;
        int type = call.intParam("type");
        if (type == 0) {
            return Json.obj("status", user.following.contains(id));
        }
        if (type == 2) {
            user.following.remove(id);
        } else if (target == user) {
            throw fail("不能关注自己");
        } else if (target.blocked.contains(user.id)) {
            throw fail("对方已将你加入黑名单");
        } else if (!user.following.contains(id)) {
            user.following.add(id);
        }
        return "";
    }
}
