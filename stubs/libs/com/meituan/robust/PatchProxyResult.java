/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust): the answer of PatchProxy.proxy.
 */
package com.meituan.robust;

public class PatchProxyResult {
    /** True when a patch ran in place of the method; the method then returns result. */
    public boolean isSupported;
    public Object result;
}
