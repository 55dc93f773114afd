/*
 * Stand-in for a platform-internal interface that Fresco 0.13 (served) is compiled against and
 * that newer Android platforms, such as the SDK 35 this app runs on under Robolectric, no longer have.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
