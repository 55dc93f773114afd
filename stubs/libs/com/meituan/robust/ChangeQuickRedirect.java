/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust, not served by any registry).
 * A patch implements this interface and is set into a class's static changeQuickRedirect field;
 * no patch is ever set here, so every guarded method runs its own body.
 */
package com.meituan.robust;

public interface ChangeQuickRedirect {
    /** Whether this patch replaces the method named by methodKey ("Class:methodNo"). */
    boolean isSupport(String methodKey, Object[] args);

    /** Runs the patched method and returns its result. */
    Object accessDispatch(String methodKey, Object[] args);
}
