/*
 * Backend stand-in (test code): stands in for the app's backend server. Base of one group of
 * interface.php actions (keyed by the "act" field); each subclass registers its acts with on().
 */
package com.galravia.server;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ActGroup {

    /** One action: returns the envelope's data, or throws Failure. */
    public interface Act {
        Object run(HttpCall call);
    }

    /** A logical error: answered 200 with code 0, this message and optional data. */
    public static final class Failure extends RuntimeException {
        public final Object data;

        public Failure(String message, Object data) {
            super(message);
            this.data = data;
        }
    }

    /** Data answered as the whole body, without the envelope (the wave GET). */
    public record Bare(Object value) {
    }

    public static final String NOT_EXIST = "SESSIONHASH_NOT_EXIST";
    public static final String GOLD_NOT_ENOUGH = "INSUFFICIENT_COINS";

    protected final Store store;
    final Map<String, Act> acts = new LinkedHashMap<>();

    protected ActGroup(Store store) {
        this.store = store;
    }

    protected void on(String act, Act handler) {
        acts.put(act, handler);
    }

    protected static Failure fail(String message) {
        return new Failure(message, "");
    }

    /** The user of the call's session hash, or null when it has none or an unknown one. */
    protected Store.User userOrNull(HttpCall call) {
        return store.user(call.param("sessionhash"));
    }

    /** The user of the call's session hash; fails with SESSIONHASH_NOT_EXIST otherwise. */
    protected Store.User user(HttpCall call) {
        Store.User user = userOrNull(call);
        if (user == null) {
            throw fail(NOT_EXIST);
        }
        return user;
    }

    /** Takes coins from the user and logs why; fails with INSUFFICIENT_COINS when the user has too few. */
    protected void spend(Store.User user, int coins, String reason) {
        if (user.coins < coins) {
            throw fail(GOLD_NOT_ENOUGH);
        }
        store.addCoins(user, -coins, reason);
    }
}
