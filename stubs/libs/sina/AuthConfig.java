/*
 * Stand-in for the Sina Weibo OAuth client config (not served by any registry): no app key is
 * held here, so both keys are empty.
 */
package sina;

public class AuthConfig {

    public static String consumerKey = "";
    public static String consumerSecret = "";
}
