/*
 * Keeps the app's login data, display and push settings, unsent post and reply drafts, one-time
 * guide flags and cached data in one private SharedPreferences file, which the constructor opens.
 * Most reads and writes are direct key lookups. Many "manage" methods both read and write: a
 * sentinel argument (null, -1, an empty string or false) picks the read, and a write returns null,
 * 0 or false instead of the stored value. Writes that other parts of the app must react to use
 * commit and then sync cookies or refresh screens, while the rest use apply. Every instance opens
 * the same file, so values written through one instance are seen by all others.
 */
package com.galravia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galravia.android.CustomApplication;
import com.galravia.android.ui.MainActivity;

import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Holds no cached values, only the preferences handle, so each getter reads the current stored
 * value.
 */
public class ConfigurationManager {
    private Context mContext;
    private SharedPreferences sp;
    /**
     * Key names for values shared by several methods; keys used by a single method are declared as
     * locals inside it.
     */
    private String KEY_SESSION_HASH = "sessionHash";
    private String KEY_USER_ID = "userId";
    private String KEY_USER_NAME = "userName";
    private String KEY_AVATAR_URL = "avatarURL";
    private String KEY_MOBILE_AUTHED = "mobileAuthed";
    private String KEY_USER_SEX = "userSex";
    private String KEY_ATTENTION_NUM = "attentionNum";
    private String KEY_USER_GRADE = "userGrade";
    private String KEY_NIGHT_MODEL = "nightModel";
    private String KEY_FONT_SIZE = "fontSize";
    private String KEY_AUTO_LOADIMAGE = "autoLoadImage";
    private String KEY_OPEN_PUSH = "openPush";
    /**
     * Unlike the other keys, the stored key string equals the constant's own name.
     */
    private String KEY_RECORD = "KEY_RECORD";

    /**
     * A null context falls back to the application singleton, so callers without a context can
     * still build an instance.
     */
    public ConfigurationManager(Context mContext) {
        if (mContext != null) {
            this.mContext = mContext;
        } else {
            this.mContext = CustomApplication.getInstance();
        }
        // MODE_PRIVATE keeps the file to this app, and every instance, whichever context it got,
        // reads and writes the same file name.
        this.sp = this.mContext.getSharedPreferences("libaLife",
                Context.MODE_PRIVATE);
    }

    /**
     * 设置用户信息，参数为null时清除登录信息
     */
    public void setUserInfo(String[] user) {
        // A non-null array is read as [session hash, user name, numeric user id], which logs in;
        // null logs out.
        boolean userState = user != null ? true : false;
        Editor mEditor = sp.edit();
        if (userState) {
            mEditor.putString(KEY_SESSION_HASH, user[0]);
            mEditor.putString(KEY_USER_NAME, user[1]);
            // A non-numeric user[2] throws NumberFormatException before commit, so none of the
            // staged changes are saved.
            mEditor.putInt(KEY_USER_ID, Integer.parseInt(user[2]));
        } else {
            mEditor.remove(KEY_SESSION_HASH);
            mEditor.remove(KEY_USER_NAME);
            mEditor.remove(KEY_USER_ID);
        }
        // The cached profile details are dropped on both login and logout, so a new session never
        // shows the previous user's sex, avatar, follow count, grade or phone-auth flag.
        mEditor.remove(KEY_USER_SEX);
        mEditor.remove(KEY_AVATAR_URL);
        mEditor.remove(KEY_ATTENTION_NUM);
        mEditor.remove(KEY_USER_GRADE);
        mEditor.remove(KEY_MOBILE_AUTHED);
        // commit runs synchronously and reports success, so cookie sync and the login UI refresh
        // run only after the new state has been saved.
        if (mEditor.commit()) {
            SystemConfiguration.syncCookie(mContext);
            MainActivity mainActivity = CustomApplication.getInstance()
                    .getMainActivity();
            // The main activity may not exist yet, for example before it is created, so the
            // refresh is skipped then.
            if (mainActivity != null) {
                mainActivity.refreshLogInState(userState);
            }
        }
    }

    /**
     * 获取用户hash值
     */
    public String getUserSessionHash() {
        return sp.getString(KEY_SESSION_HASH, "");
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return sp.getString(KEY_USER_NAME, "");
    }

    /**
     * 获取用户ID
     */
    public int getUserId() {
        // Returns 0 when nobody has logged in or after setUserInfo(null).
        return sp.getInt(KEY_USER_ID, 0);
    }

    /**
     * 管理用户性别
     *
     * @param sex - add时，参数是用户性别，get时，参数是null
     */
    public String manageUserSex(String sex) {
        // Passing null reads and returns "" when unset; any other value is saved and the call
        // returns null.
        String userSex = null;
        if (sex == null) {
            userSex = sp.getString(KEY_USER_SEX, "");
        } else {
            Editor mEditor = sp.edit();
            mEditor.putString(KEY_USER_SEX, sex);
            mEditor.apply();
        }
        return userSex;
    }

    /**
     * 管理用户头像地址
     *
     * @param avatarUrl -add时，参数是头像服务器地址，get时，参数是null
     */
    public String manageUserAvatar(String avatarUrl) {
        // Same read/write switch as manageUserSex: null reads, any other value is saved and null
        // is returned.
        String url = null;
        if (avatarUrl == null) {
            url = sp.getString(KEY_AVATAR_URL, "");
        } else {
            Editor mEditor = sp.edit();
            mEditor.putString(KEY_AVATAR_URL, avatarUrl);
            mEditor.apply();
        }
        return url;
    }

    /**
     * 管理用户关注数
     *
     * @param attentionNum - add时，参数是关注数，get时，参数是-1
     */
    public int manageAttentionNum(int attentionNum) {
        int num = 0;
        // -1 is the read sentinel, so -1 itself can never be stored, and a write returns 0 rather
        // than the saved count.
        if (attentionNum == -1) {
            num = sp.getInt(KEY_ATTENTION_NUM, 0);
        } else {
            Editor mEditor = sp.edit();
            mEditor.putInt(KEY_ATTENTION_NUM, attentionNum);
            mEditor.apply();
        }
        return num;
    }

    /**
     * 管理用户等级
     *
     * @param grade -add时，参数是用户等级，get时，参数是-1
     */
    public int manageUserGrade(int grade) {
        int gradeNum = 0;
        // Same -1 read sentinel as manageAttentionNum; for example manageUserGrade(5) saves 5 and
        // returns 0.
        if (grade == -1) {
            gradeNum = sp.getInt(KEY_USER_GRADE, 0);
        } else {
            Editor mEditor = sp.edit();
            mEditor.putInt(KEY_USER_GRADE, grade);
            mEditor.apply();
        }
        return gradeNum;
    }

    /**
     * 设置用户已通过手机认证
     */
    public void setUserMobileAuth() {
        // Only ever sets true; setUserInfo removes the flag on every login and logout.
        Editor editor = sp.edit();
        editor.putBoolean(KEY_MOBILE_AUTHED, true);
        editor.apply();
    }

    /**
     * 查询用户是否通过手机认证
     */
    public boolean userMobileAuth() {
        return sp.getBoolean(KEY_MOBILE_AUTHED, false);
    }

    /**
     * 设置是否是夜间模式
     *
     * @param nightModel true是，false否
     */
    public void setNightModel(boolean nightModel) {
        Editor editor = sp.edit();
        editor.putBoolean(KEY_NIGHT_MODEL, nightModel);
        // Saved with commit so that night-mode state, cookies and open activities are refreshed,
        // in that order, only once the value is stored.
        if (editor.commit()) {
            NightModelUtil nightModelUtil = NightModelUtil.getInstance();
            nightModelUtil.refreshNightModel(nightModel);
            SystemConfiguration.syncCookie(mContext);
            CustomApplication.getInstance().refreshNightModelActivity();
        }
    }

    /**
     * 查询是否是夜间模式
     *
     * @return boolean
     */
    public boolean nightModel() {
        return sp.getBoolean(KEY_NIGHT_MODEL, false);
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int fontSize) {
        Editor editor = sp.edit();
        editor.putInt(KEY_FONT_SIZE, fontSize);
        if (editor.commit()) {
            SystemConfiguration.syncCookie(mContext);
            CustomApplication.getInstance().refreshFontSizeActivity();
        }
    }

    /**
     * 查询字体大小
     *
     * @return int
     */
    public int fontSize() {
        // Defaults to 2 when no size has been chosen.
        return sp.getInt(KEY_FONT_SIZE, 2);
    }

    /**
     * 设置是否自动加载图片
     */
    public void setAutoLoadImage(boolean autoLoad) {
        Editor editor = sp.edit();
        editor.putBoolean(KEY_AUTO_LOADIMAGE, autoLoad);
        if (editor.commit()) {
            // Cookies are re-synced only when isWifiAvailable reports false; on Wi-Fi the saved
            // value just waits for the next sync.
            boolean isWifi = SystemConfiguration.isWifiAvailable(mContext);
            if(!isWifi) {
                SystemConfiguration.syncCookie(mContext);
            }
        }
    }

    /**
     * 查询是否自动加载图片
     */
    public boolean autoLoadImage() {
        // Image auto-loading defaults to on.
        return sp.getBoolean(KEY_AUTO_LOADIMAGE, true);
    }

    /**
     * 设置是否打开推送
     */
    public void setOpenPush(boolean openPush) {
        Editor editor = sp.edit();
        editor.putBoolean(KEY_OPEN_PUSH, openPush);
        editor.apply();
    }

    /**
     * 查询是否打开推送
     */
    public boolean openPush() {
        // Push defaults to on until setOpenPush(false) is saved.
        return sp.getBoolean(KEY_OPEN_PUSH, true);
    }

    /**
     * 是否提示系统推送，每30天提示一次
     *
     * @return 是否弹出系统的推送消息要求
     */
    public boolean manageSystemPush() {
        String key_pushTime = "pushTime";
        long saveTime = sp.getLong(key_pushTime, 0);
        long currentTime = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms, more than the int maximum of 2,147,483,647, so the 30L
        // literal makes the whole product long.
        long maxNum = 30L * 24 * 60 * 60 * 1000;
        // No saved time reads as 0, so the first call always returns true and stores the time;
        // stamped at T, a call at T+29 days returns false and one at T+31 days returns true and
        // re-stamps.
        if (currentTime - saveTime > maxNum) {
            Editor mEditor = sp.edit();
            mEditor.putLong(key_pushTime, currentTime);
            mEditor.apply();
            return true;
        }
        return false;
    }

    /**
     * 管理发帖段子标题，参数为null时查询
     */
    public String manageTopicTitle(String title) {
        // Draft storage: writing overwrites any earlier draft and returns null, and reading
        // returns "" when nothing is saved, so a draft cannot be cleared to absent, only
        // overwritten with "".
        String key_topicTitle = "postTopicTitle";
        if (title != null) {
            Editor editor = sp.edit();
            editor.putString(key_topicTitle, title);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_topicTitle, "");
        }
    }

    /**
     * 管理发帖段子内容，参数为null时查询
     */
    public String manageTopicContent(String content) {
        // Same pattern as manageTopicTitle with its own key, so title and content drafts are saved
        // independently.
        String key_topicContent = "postTopicContent";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_topicContent, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_topicContent, "");
        }
    }

    /**
     * 管理问答标题，参数为null时查询
     */
    public String manageQuizTitle(String title) {
        // Quiz drafts use keys separate from topic drafts, so both kinds can be held at once.
        String key_quizTitle = "quizTitle";
        if (title != null) {
            Editor editor = sp.edit();
            editor.putString(key_quizTitle, title);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_quizTitle, "");
        }
    }

    /**
     * 管理问答内容，参数为null时查询
     */
    public String manageQuizContent(String content) {
        String key_quizContent = "quizContent";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_quizContent, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_quizContent, "");
        }
    }

    /**
     * 管理分段标题，参数为null时查询
     */
    public String manageParagraphTitle(String title) {
        // Paragraph drafts follow the same null-reads, value-writes rule.
        String key_paragraphTitle = "paragraphTitle";
        if (title != null) {
            Editor editor = sp.edit();
            editor.putString(key_paragraphTitle, title);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_paragraphTitle, "");
        }
    }

    /**
     * 管理分段内容，参数为null时查询
     */
    public String manageParagraphContent(String content) {
        String key_paragraphContent = "paragraphContent";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_paragraphContent, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_paragraphContent, "");
        }
    }

    /**
     * 回复段子
     */
    public String manageReplyTopic(String content) {
        // Null reads the saved reply; any other string replaces it and returns null.
        String key_replyTopic = "replyTopic";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_replyTopic, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_replyTopic, "");
        }
    }

    /**
     * 回复问答的内容，参数为null时查询
     */
    public String manageReplyQuiz(String content) {
        // Each reply target (topic, quiz, debate) keeps one draft of its own.
        String key_replyQuiz = "replyQuiz";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_replyQuiz, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_replyQuiz, "");
        }
    }

    /**
     * 回复辩论的内容，参数为null时查询
     */
    public String manageReplyDebate(String content) {
        String key_replyDebate = "replyDebate";
        if (content != null) {
            Editor editor = sp.edit();
            editor.putString(key_replyDebate, content);
            editor.apply();
            return null;
        } else {
            return sp.getString(key_replyDebate, "");
        }
    }

    /**
     * 段子详情页引导是否已显示过，首次调用后即标记为已显示
     */
    public boolean manageGuideDetailTopic() {
        String key_detail_topic = "guide_detail_707";
        // Returns false on the first call and records true at once, so the caller shows the guide
        // when false comes back and never again on later calls.
        boolean isShow = sp.getBoolean(key_detail_topic, false);
        if (!isShow) {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_detail_topic, true);
            mEditor.apply();
        }
        return isShow;
    }

    /**
     * 优酷频道accessToken
     */
    public String manageYouKuAccessToken(String accessToken) {
        String key_accessToken = "access_token_new";
        if (accessToken == null) {
            // When no token has been saved, the built-in default string is returned instead of "".
            return sp.getString(key_accessToken, "YOUKU_ACCESS_TOKEN_PLACEHOLDER");
        } else {
            Editor mEditor = sp.edit();
            mEditor.putString(key_accessToken, accessToken);
            mEditor.apply();
            return null;
        }
    }

    /**
     * 存储当前apk文件hash
     */
    public String manageApkHash(String hash) {
        String key_apkHash = "apkHash";
        // Null reads ("" if never stored); any other value replaces the stored hash.
        if (hash == null) {
            return sp.getString(key_apkHash, "");
        } else {
            Editor mEditor = sp.edit();
            mEditor.putString(key_apkHash, hash);
            mEditor.apply();
            return null;
        }
    }

    /**
     * 搜索历史记录：null时清除，空串时查询，其他则保存
     */
    public String manageSearchRecord(String content) {
        // Three cases: null deletes the record, "" reads it, and any other string replaces the
        // whole stored record.
        if (content == null) {
            Editor mEditor = sp.edit();
            mEditor.remove(KEY_RECORD);
            mEditor.apply();
            return null;
        } else if (content.length() == 0) {
            return sp.getString(KEY_RECORD, "");
        } else {
            Editor mEditor = sp.edit();
            mEditor.putString(KEY_RECORD, content);
            mEditor.apply();
            return null;
        }
    }

    /**
     * 是否已同意隐私政策
     *
     * @param agree 是否同意
     */
    public boolean manageAgreePrivacy(boolean agree) {
        String key_agreePrivacy = "agreePrivacy";
        // true saves agreement and returns false; false only reads, returning false until
        // agreement has been saved.
        if (agree) {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_agreePrivacy, agree);
            mEditor.apply();
            return false;
        } else {
            return sp.getBoolean(key_agreePrivacy, false);
        }
    }

    /**
     * 管理客户端标示uuid
     *
     * @return 查询时返回uuid，创建时返回null
     */
    public String manageUUId(boolean isCreate) {
        String key_uuid = "uuid";
        if (isCreate) {
            // Creates an id only when none is stored, so repeated create calls keep the first id.
            String uuidStr = sp.getString(key_uuid, "");
            if (TextUtils.isEmpty(uuidStr)) {
                UUID uuid = UUID.randomUUID();
                if (uuid == null) {
                    uuidStr = String.valueOf(System.currentTimeMillis());
                } else {
                    uuidStr = uuid.toString();
                }
                // The MD5 digest of the id string is hex-encoded, so the stored id is always 32
                // lowercase hex characters.
                char[] uuidChar = Hex.encodeHex(DigestUtils.md5(uuidStr));
                Editor mEditor = sp.edit();
                mEditor.putString(key_uuid, new String(uuidChar));
                mEditor.apply();
            }
            // Creation returns null even when a new id was made; call with false to read it.
            return null;
        } else {
            return sp.getString(key_uuid, "");
        }
    }

    /**
     * 管理桌面小挂件数据
     *
     * @param data 数据，若有传递参数则保存数据，若参数为null则查询
     * @return String
     */
    public String manageWidgetData(String data) {
        String key_widgetData = "widgetData";
        if (data != null) {
            SharedPreferences.Editor sEditor = sp.edit();
            sEditor.putString(key_widgetData, data);
            sEditor.apply();
            return null;
        } else {
            // A null default lets an absent value be told apart from a stored empty string.
            String mData = sp.getString(key_widgetData, null);
            if (mData == null) {
                Tools mTools = new Tools();
                // The fallback comes from Tools and is returned without being saved, so each read
                // without saved data builds it again.
                return mTools.widgetDefaultData();
            } else {
                return mData;
            }
        }
    }

    /**
     * 管理详情页 波浪动画气泡提示的显示标记
     *
     * @param isSave 是否存储这个标记
     * @return boolean
     */
    public boolean manageDetailWaveTip(boolean isSave) {
        String key_detailWave = "guide_detail_wave";
        // Saving can only set true and returns false; with false the call reads the flag, which
        // defaults to false.
        if (isSave) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key_detailWave, true);
            editor.apply();
            return false;
        } else {
            return sp.getBoolean(key_detailWave, false);
        }
    }

    /**
     * 管理是否提示权限申请，每周提示一次
     *
     * @return 是否弹出权限申请提示
     */
    public boolean managePermissionHint() {
        String key_permissionTime = "permissionTime";
        long saveTime = sp.getLong(key_permissionTime, 0);
        long currentTime = System.currentTimeMillis();
        // Seven days is 604,800,000 ms, which fits in an int, so no long literal is needed.
        long maxNum = 7 * 24 * 60 * 60 * 1000;
        // Same rule as manageSystemPush: the first call returns true, then true again only after
        // more than a week.
        if (currentTime - saveTime > maxNum) {
            Editor mEditor = sp.edit();
            mEditor.putLong(key_permissionTime, currentTime);
            mEditor.apply();
            return true;
        }
        return false;
    }

    /**
     * 首页 更多 引导是否已显示过，首次调用后即标记为已显示
     */
    public boolean manageGuideHomeMore() {
        String key_homeMore = "guide_home_706";
        // Same first-call-false behavior as manageGuideDetailTopic, with its own key.
        boolean isShow = sp.getBoolean(key_homeMore, false);
        if (!isShow) {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_homeMore, true);
            mEditor.apply();
        }
        return isShow;
    }

    /**
     * 首页列表是否为经典版式
     *
     * @param state 若为-1则为查询，其他则为添加，1为经典，其他为普通
     */
    public boolean manageHomeListClassic(int state) {
        String key_homeListClassic = "homeListClassic";
        boolean isShow;
        // -1 reads (false by default); 1 saves true, any other value saves false, and writes
        // return false.
        if (state == -1) {
            isShow = sp.getBoolean(key_homeListClassic, false);
        } else {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_homeListClassic, (state == 1));
            mEditor.apply();
            isShow = false;
        }
        return isShow;
    }

    /**
     * 消息页引导是否已显示过，首次调用后即标记为已显示
     */
    public boolean guideMessage() {
        String key_guideMessage = "guide_message";
        // First call returns false and marks the message guide as shown.
        boolean isShow = sp.getBoolean(key_guideMessage, false);
        if (!isShow) {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_guideMessage, true);
            mEditor.apply();
        }
        return isShow;
    }

    /**
     * 发帖页引导是否已显示过，首次调用后即标记为已显示
     */
    public boolean guideReply() {
        String key_guideReply = "guide_reply";
        // First call returns false and marks the reply guide as shown.
        boolean isShow = sp.getBoolean(key_guideReply, false);
        if (!isShow) {
            Editor mEditor = sp.edit();
            mEditor.putBoolean(key_guideReply, true);
            mEditor.apply();
        }
        return isShow;
    }

    /**
     * 主题和版块数据缓存，格式 "保存时间(ms)#json"
     */
    public void setThemeData(String themeData) {
        Editor mEditor = sp.edit();
        // The string is stored as given; the "time#json" format is not checked here.
        mEditor.putString("themeData", themeData);
        mEditor.apply();
    }

    /**
     * Returns "" when no theme data has been cached; callers must parse the "time#json" form
     * themselves.
     */
    public String themeData() {
        return sp.getString("themeData", "");
    }

}
