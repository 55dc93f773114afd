/*
 * Stores the signed-in user's session, posting throttle, drafts and display settings in one
 * private SharedPreferences file, and exposes a typed getter and setter for each. The constructor
 * opens that file, caches the screen density and fills the public Style holder from the stored
 * theme id. setStyleId only saves the id, so updateStyle must be called afterwards for Style to
 * change. The prompt methods show toasts. When given the session-missing sentinel, they and
 * SessionHashNotExist clear the session and start the login screen, which needs the context to be
 * an Activity.
 */
package com.galravia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.galravia.android.ui.LogInActivity;
import com.galravia.android.R;
import com.galravia.android.holder.StyleHolder;

public class UserHelper {

    /**
     * Every getter and setter in this class reads or writes this one preferences file, so all
     * UserHelper instances built from any context share the same values.
     */
    private SharedPreferences sp;

	private static final String KEY_USER_ID = "userid";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_AVATAR_PATH = "avatar_path";
	private static final String KEY_SESSION_HASH = "sessionhash";
    private static final String KEY_IS_USER_AUTH = "is_user_auth";
    private static final String KEY_MESSAGE_LAST_POST_TIME = "message_last_post_time";
    private static final String KEY_MESSAGE_LAST_POST_TEXT = "message_last_post_text";
    private static final String KEY_DRAFT_TOPIC_TITLE = "draft_topic_title";
    private static final String KEY_DRAFT_TOPIC_CONTENT = "draft_topic_content";
    private static final String KEY_DRAFT_REPLY_CONTENT = "draft_reply_content";
    private static final String KEY_STYLE = "styled";
    private static final String KEY_FONT_SIZE = "font_size";
    /**
     * The app's version number is appended to this prefix, so each version gets its own
     * first-visit flag; for example, version 5 uses the key "first_visit_5".
     */
    private static final String KEY_PREFIX_FIRST_VISIT = "first_visit_";
    public static final String KEY_HOT_PUSH = "hot_push";
    private static final String KEY_VISIT_TIMES = "visit_times";
    private static final String KEY_UN_WIFI_LOAD_IMAGE = "un_wifi_load_image";


    /**
     * Minimum gap in milliseconds between two posts, checked by getCanPostMessage against the time
     * saved by setLastPostMessage.
     */
    public static final long MESSAGE_INTERVAL = 30 * 1000;
    public static final String MESSAGE_POST_FAST = "发言过快，请30秒后再发言";
    public static final String MESSAGE_LOAD_FAIL = "  加载失败  ";
    public static final String MESSAGE_SERVICE = "  服务器错误  ";
    public static final String MESSAGE_NO_INTERNET = "  网速不给力  ";
    public static final String MESSAGE_LOGIN_AGAIN = "登录信息已过期，请重新登录";
    public static final String MESSAGE_MUST_LOGGED = "  请先登录  ";
    public static final String MESSAGE_SAME_CONTENT = "请不要发送相同内容";

	/**
	 * Server message that means the session is no longer valid; prompt and SessionHashNotExist
	 * compare incoming messages against it by exact equality.
	 */
	public static final String SESSIONHASH_NOT_EXIST = "SESSIONHASH_NOT_EXIST";

    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;

    /**
     * The font sizes are stored as dimension resource ids, not as pixel or sp values, so
     * getFontSize compares a saved int against these ids.
     */
    public static final int FONT_SIZE_L = R.dimen.club_font_size_l;
    public static final int FONT_SIZE_M = R.dimen.club_font_size_m;
    public static final int FONT_SIZE_S = R.dimen.club_font_size_s;

    /**
     * The same holder instance lives for this object's whole life; initStyle overwrites its fields
     * in place, so any code holding a reference sees the new theme values.
     */
    public final StyleHolder Style;

    private Context context;

    /**
     * Display density, read once at construction and used by dip2px.
     */
    public float scale;

    /**
     * initStyle must run after sp is assigned, because it reads the saved theme id from the
     * preferences.
     */
    public UserHelper(Context context) {
        Style = new StyleHolder();
        this.context = context;
        sp = context.getSharedPreferences("com_galravia_android", Context.MODE_PRIVATE);
        scale = context.getResources().getDisplayMetrics().density;
        initStyle();
    }

    /**
     * Writes all five session fields in one editor. apply updates the in-memory values at once and
     * saves to disk in the background, so later reads in the same process see the new user
     * straight away.
     */
    public void setUser(String sessionhash, int userid, String username, String avatar_path, Boolean auth) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString (KEY_SESSION_HASH, sessionhash);
		editor.putInt (KEY_USER_ID, userid);
		editor.putString (KEY_USER_NAME, username);
		editor.putString (KEY_AVATAR_PATH, avatar_path);
        editor.putBoolean(KEY_IS_USER_AUTH, auth);
        editor.apply();
	}
	
	/**
	 * Counts as signed in only when the saved hash is exactly 32 characters long; after clearUser
	 * or clearUserToLogin it is empty, so this returns false.
	 */
	public Boolean hasUser() {
		return getSessionHash().length() == 32;
	}

    public String getSessionHash() {
        return sp.getString(KEY_SESSION_HASH, "");
    }

    public int getUserId() {
        return sp.getInt(KEY_USER_ID, 0);
    }

    public String getUserName() {
        return sp.getString(KEY_USER_NAME, "");
    }

    public String getAvatarPath() {
        return sp.getString(KEY_AVATAR_PATH, "");
    }
    
    public void setAvatarPath(String avatar_path) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString (KEY_AVATAR_PATH, avatar_path);
		editor.apply();
	}

    public Boolean getUserAuth() {
        return sp.getBoolean(KEY_IS_USER_AUTH, false);
    }
    
    /**
     * Blanks every session field, including the user name; clearUserToLogin keeps the name
     * instead.
     */
    public void clearUser () {
		setUser ("", 0, "", "", false);
	}

    /**
     * Keeps the user name so the login screen can still use it, while clearing the hash, id,
     * avatar and auth flag.
     */
    public void clearUserToLogin() {
        setUser("", 0, getUserName(), "", false);
        // The cast needs the constructor's context to be an Activity; with any other Context it
        // throws ClassCastException before the login screen is started.
        Activity activity = (Activity)context;
        activity.startActivityForResult(new Intent(activity, LogInActivity.class), 32);
    }

    public void setUserAuth(Boolean auth) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_USER_AUTH, auth);
        editor.apply();
    }

    /**
     * Returns true until setFirstVisited is called with the same version, because an absent key
     * reads as true.
     */
    public Boolean isFirstVisit(int version) {
        return sp.getBoolean(KEY_PREFIX_FIRST_VISIT + version, true);
    }

    public void setFirstVisited(int version) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_PREFIX_FIRST_VISIT + version, false);
        editor.apply();
    }
    
    /**
     * Saves the text together with the current time; getCanPostMessage uses both to reject a
     * repeat or a post sent too soon.
     */
    public void setLastPostMessage(String text) {
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString (KEY_MESSAGE_LAST_POST_TEXT, text);
        editor.putLong (KEY_MESSAGE_LAST_POST_TIME, System.currentTimeMillis());
        editor.apply();
    }
    
    /**
     * can post message
     * @return empty if posting is allowed, otherwise the reason
     */
    public String getCanPostMessage(String text) {
    	String message = "";
    	String lastPostText = sp.getString(KEY_MESSAGE_LAST_POST_TEXT, "");
    	// The duplicate-text check runs first, so a repeated text returns the same-content message
    	// even once the interval has passed. An empty saved text skips this check.
    	if (! TextUtils.isEmpty(lastPostText) && lastPostText.equals(text)) {
    		message = MESSAGE_SAME_CONTENT;
    	} else {
    		// The time defaults to 0 when nothing has been posted, so the interval check passes.
    		// Example: last post at 100000 ms and now 120000 ms gives 120000 < 130000, so the post
    		// is too fast.
    		long lastPostTime = sp.getLong (KEY_MESSAGE_LAST_POST_TIME, 0);
            if (System.currentTimeMillis() < (lastPostTime + MESSAGE_INTERVAL)) {
            	message = MESSAGE_POST_FAST;
            }
    	}
        return message;
    }

    /**
     * Expects at least two elements: index 0 is the title and index 1 the content. A shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public void saveDraftTopic(String[] data) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DRAFT_TOPIC_TITLE, data[0]);
        editor.putString(KEY_DRAFT_TOPIC_CONTENT, data[1]);
        editor.apply();
    }

    /**
     * Returns the title and content in the same order that saveDraftTopic takes them, with empty
     * strings when nothing is saved.
     */
    public String[] getDraftTopic() {
        return new String[]{sp.getString(KEY_DRAFT_TOPIC_TITLE, ""), sp.getString(KEY_DRAFT_TOPIC_CONTENT, "")};
    }

    public void saveDraftReply(String data) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DRAFT_REPLY_CONTENT, data);
        editor.apply();
    }

    public String getDraftReply() {
        return sp.getString(KEY_DRAFT_REPLY_CONTENT, "");
    }

    public void setFontSize(int size) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FONT_SIZE, size);
        editor.apply();
    }

    /**
     * Only the three known resource ids are returned as they are. Any other saved int, or no saved
     * value, gives FONT_SIZE_M.
     */
    public int getFontSize() {
        int size = sp.getInt(KEY_FONT_SIZE, FONT_SIZE_M);
        switch (size) {
            case FONT_SIZE_L:
                size = FONT_SIZE_L;
                break;
            case FONT_SIZE_S:
                size = FONT_SIZE_S;
                break;
            default:
                size = FONT_SIZE_M;
                break;
        }
        return size;
    }

    public void setStyleId(int styleId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_STYLE, styleId);
        editor.apply();
    }

    /**
     * Any saved value other than STYLE_DARK gives the light theme in initStyle.
     */
    public int getStyleId() {
        return sp.getInt(KEY_STYLE, STYLE_LIGHT);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel; for example,
     * 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public int dip2px(float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows the toast on the constructor's context, and the session check may also start the login
     * screen.
     */
    private void prompt(String message, int length) {
        // On the sentinel, the session is cleared and the toast text is replaced, so the user sees
        // the re-login message instead of the raw sentinel.
        if (MessageIsSessionHashNotExist(message)) {
            clearUserToLogin();
            message = MESSAGE_LOGIN_AGAIN;
        }
        Toast.makeText(context, message, length).show();
    }

    public void promptShort(String message) {
        prompt(message, Toast.LENGTH_SHORT);
    }

    public void promptLong(String message) {
        prompt(message, Toast.LENGTH_LONG);
    }

    /**
     * Calls equals on the message, so a null message throws NullPointerException here and in
     * prompt and SessionHashNotExist.
     */
    public Boolean MessageIsSessionHashNotExist(String message) {
        return message.equals(SESSIONHASH_NOT_EXIST);
    }

    /**
     * Does the same session reset as prompt, but shows no toast.
     */
    public void SessionHashNotExist(String message) {
        if (MessageIsSessionHashNotExist(message)) {
            clearUserToLogin();
        }
    }

    /**
     * Defaults to true, so pushes count as on until setHotPush(false) is saved.
     */
    public Boolean isHotPush() {
        return sp.getBoolean(KEY_HOT_PUSH, true);
    }

    public void setHotPush(Boolean open) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HOT_PUSH, open);
        editor.apply();
    }

    public void setVisitTimes(int times) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_VISIT_TIMES, times);
        editor.apply();
    }

    public int getVisitTimes() {
        return sp.getInt(KEY_VISIT_TIMES, 0);
    }

    public void setUnWifiLoadImage(Boolean isLoadImage) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_UN_WIFI_LOAD_IMAGE, isLoadImage);
        editor.apply();
    }

    /**
     * Defaults to true, so images load on non-WiFi networks until the user turns this off.
     */
    public Boolean isUnWifiLoadImage() {
        return sp.getBoolean(KEY_UN_WIFI_LOAD_IMAGE, true);
    }

    /**
     * Fills every Style field with resource ids for one theme: each night-theme resource in the
     * dark branch, each matching daytime resource in the other branch. Both branches set the same
     * fields, so no value from an earlier theme is left behind.
     */
    private void initStyle() {
        if (getStyleId() == STYLE_DARK) {
            // The two style icon and text pairs swap between the branches: the first pair shows
            // the current theme and the second pair shows the theme the user can switch to.
            Style.style = R.style.Theme_Night;

            Style.style_icon = R.drawable.club_style_moon;
            Style.style_text = R.string.style_moon;
            Style.style_icon_2 = R.drawable.club_style_sun;
            Style.style_text_2 = R.string.style_sun;

            Style.actionbar_user = R.drawable.club_actionbar_user_night;
            Style.actionbar_user_tips = R.drawable.club_actionbar_user_tips_night;
            Style.actionbar_post = R.drawable.club_actionbar_post_night;
            Style.actionbar_forum_post = R.drawable.club_actionbar_forum_post_night;
            Style.actionbar_more = R.drawable.club_actionbar_more_night;
            Style.actionbar_topic_reply = R.drawable.club_actionbar_topic_reply_night;
            Style.actionbar_topic_landlord = R.drawable.club_actionbar_topic_landlord_night;
            Style.actionbar_topic_all = R.drawable.club_actionbar_topic_all_night;
            Style.actionbar_navigation = R.drawable.club_actionbar_navigation_night;
            Style.actionbar_user_avatar_save = R.drawable.club_actionbar_forum_common_save_night;

            Style.forum_tag_bg = R.drawable.club_forum_tag_bg_night;
            Style.search_subject = R.drawable.club_search_subject_night;
            Style.page_prev = R.drawable.club_page_prev_night;
            Style.page_prev_disabled = R.drawable.club_page_prev_night_disabled;
            Style.page_next = R.drawable.club_page_next_night;
            Style.page_next_disabled = R.drawable.club_page_next_night_disabled;

            Style.divider = R.drawable.club_list_divider_night;
            Style.selector = R.drawable.club_list_selector_night;
            Style.ab_solid = R.drawable.ab_solid_night;

            Style.window_background = R.color.window_background_night;
            Style.body_background = R.color.body_background_night;
            Style.navigation_background = R.color.navigation_background_night;
            Style.navigation_selector = R.color.navigation_selector_night;
            Style.navigation_head_line = R.color.navigation_head_line_night;
            Style.main_header_background = R.color.main_header_background_night;
            Style.main_header_heading_color = R.color.main_header_heading_color_night;
            Style.main_header_divider = R.color.main_header_divider_night;

            Style.title = R.color.title_night;
            Style.title_read = R.color.title_read_night;
            Style.text = R.color.text_night;
            Style.text_read = R.color.text_read_night;
            Style.prompt_background = R.color.prompt_background_night;
            Style.prompt_background_dark = R.color.prompt_background_dark_night;
            Style.tag_heading_bg = R.color.tag_heading_bg_night;
            Style.forum_tag_color = R.color.forum_tag_color_night;
            Style.list_item_pressed = R.color.list_item_pressed_night;
            Style.pull_list_color = R.color.pull_list_color_night;

            Style.topic_list_header_item = R.layout.club_topic_list_header_item_night;
            Style.topic_list_item = R.layout.club_topic_list_item_night;
            Style.user_favorite_list_item = R.layout.club_user_favorite_list_item_night;
            Style.user_reply_list_item = R.layout.club_user_reply_list_item_night;
            Style.user_topic_list_item = R.layout.club_user_topic_list_item_night;
            Style.user_mark_list_item = R.layout.club_user_mark_list_item_night;
            Style.pull_list_header = R.layout.club_pull_list_header_night;
            Style.pull_list_footer = R.layout.club_pull_list_footer_night;
            Style.user_message_list_item = R.layout.club_user_message_list_item_night;
            Style.user_message_self = R.layout.club_user_message_self_night;
            Style.user_message_target = R.layout.club_user_message_target_night;
            Style.recommend_app_list_item = R.layout.club_recommend_app_list_item_night;

            Style.activity_search = R.layout.activity_search_night;
            Style.activity_topic = R.layout.activity_topic_night;
            Style.activity_user_set = R.layout.activity_user_set_night;
        } else {
            Style.style = R.style.Theme_Club;

            Style.style_icon = R.drawable.club_style_sun;
            Style.style_text = R.string.style_sun;
            Style.style_icon_2 = R.drawable.club_style_moon;
            Style.style_text_2 = R.string.style_moon;

            Style.actionbar_user = R.drawable.club_actionbar_user;
            Style.actionbar_user_tips = R.drawable.club_actionbar_user_tips;
            Style.actionbar_post = R.drawable.club_actionbar_post;
            Style.actionbar_forum_post = R.drawable.club_actionbar_forum_post;
            Style.actionbar_more = R.drawable.club_actionbar_more;
            Style.actionbar_topic_reply = R.drawable.club_actionbar_topic_reply;
            Style.actionbar_topic_landlord = R.drawable.club_actionbar_topic_landlord;
            Style.actionbar_topic_all = R.drawable.club_actionbar_topic_all;
            Style.actionbar_navigation = R.drawable.club_actionbar_navigation;
            Style.actionbar_user_avatar_save = R.drawable.club_actionbar_forum_common_save;

            Style.forum_tag_bg = R.drawable.club_forum_tag_bg;
            Style.search_subject = R.drawable.club_search_subject;
            Style.page_prev = R.drawable.club_page_prev;
            Style.page_prev_disabled = R.drawable.club_page_prev_disabled;
            Style.page_next = R.drawable.club_page_next;
            Style.page_next_disabled = R.drawable.club_page_next_disabled;

            Style.divider = R.drawable.club_list_divider;
            Style.selector = R.drawable.club_list_selector;
            Style.ab_solid = R.drawable.ab_solid_club;

            Style.window_background = R.color.window_background_sun;
            Style.body_background = R.color.body_background_sun;
            Style.navigation_background = R.color.navigation_background_sun;
            Style.navigation_selector = R.color.navigation_selector_sun;
            Style.navigation_head_line = R.color.navigation_head_line_sun;
            Style.main_header_background = R.color.main_header_background_sun;
            Style.main_header_heading_color = R.color.main_header_heading_color_sun;
            Style.main_header_divider = R.color.main_header_divider_sun;

            Style.title = R.color.title;
            Style.title_read = R.color.title_read;
            Style.text = R.color.text;
            Style.text_read = R.color.text_read;
            Style.prompt_background = R.color.prompt_background_sun;
            Style.prompt_background_dark = R.color.prompt_background_dark_sun;
            Style.tag_heading_bg = R.color.tag_heading_bg;
            Style.forum_tag_color = R.color.forum_tag_color;
            Style.list_item_pressed = R.color.list_item_pressed;
            Style.pull_list_color = R.color.pull_list_color_sun;

            Style.topic_list_header_item = R.layout.club_topic_list_header_item;
            Style.topic_list_item = R.layout.club_topic_list_item;
            Style.user_favorite_list_item = R.layout.club_user_favorite_list_item;
            Style.user_reply_list_item = R.layout.club_user_reply_list_item;
            Style.user_topic_list_item = R.layout.club_user_topic_list_item;
            Style.user_mark_list_item = R.layout.club_user_mark_list_item;
            Style.pull_list_header = R.layout.club_pull_list_header;
            Style.pull_list_footer = R.layout.club_pull_list_footer;
            Style.user_message_list_item = R.layout.club_user_message_list_item;
            Style.user_message_self = R.layout.club_user_message_self;
            Style.user_message_target = R.layout.club_user_message_target;
            Style.recommend_app_list_item = R.layout.club_recommend_app_list_item;

            Style.activity_search = R.layout.activity_search;
            Style.activity_topic = R.layout.activity_topic;
            Style.activity_user_set = R.layout.activity_user_set;
        }
    }

    /**
     * Rebuilds Style from the saved id; call it after setStyleId so the holder matches the new
     * theme.
     */
    public void updateStyle() {
        initStyle();
    }
}
