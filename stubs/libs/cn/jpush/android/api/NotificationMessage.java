/*
 * Stand-in for the JPush client SDK (not served by any registry): type only, as no push arrives
 * here.
 */
package cn.jpush.android.api;

public class NotificationMessage {
}
