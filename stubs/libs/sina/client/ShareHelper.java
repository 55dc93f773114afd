/*
 * Stand-in for the Sina Weibo client (not served by any registry): type only.
 */
package sina.client;

public class ShareHelper {
}
