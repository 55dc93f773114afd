/*
 * Builds two kinds of request data. Parameter maps go through infoParams, which merges caller
 * fields and key/value pairs and then stamps act, sessionhash when one is stored, uuid and v;
 * login wraps the builders that need a session and turns a missing one into a login screen and a
 * null result. Web addresses go through getWebUrlWithAct, which renames camelCase keys through
 * WEB_KEYS, URL-encodes the values and appends the version suffix. The only shared state is the
 * context and ConfigurationManager given at construction.
 */
package com.galravia.android.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Request factory: the xxxParams methods build the POST parameters of interface.php (the action
 * name "act" plus the common fields sessionhash, uuid and v); the URL methods build the module.php
 * web page addresses. Builders of actions that need a login return null when no session hash is
 * stored, and the callers then send nothing.
 */
public class RequestService {

	// Web pages are on the forum's own host, which Tools.judgeIsLiBaUrl accepts and
	// TopicListFragment strips; acts containing ".php" are paths at this host's root.
	private static final String WEB_HOST = "https://m.board.example/";
	/**
	 * Prefix of module.php page addresses; the act name follows as the first query field.
	 */
	private static final String WEB_PREFIX = WEB_HOST + "newService/module.php?";
	// BrowserActivity hides the share button for URLs starting with this prefix.
	private static final String PRIVACY_PREFIX = "https://m.portal.example/newService/module.php?act=privacy&version=android_";
	// Callers name web parameters in camelCase; the pages use the names their own links carry.
	private static final Map<String, String> WEB_KEYS = new HashMap<>();

	static {
		// Read as caller-name, page-name pairs; the count must stay even or the loop below reads
		// past the end. Two caller names, msgType and remindType, both become "type".
		String[] pairs = {"topicId", "topic_id", "posterId", "poster_id", "postId", "post_id",
				"adId", "adid", "containGold", "iscoins", "discussId", "token_id", "boardId", "forum_id",
				"tagId", "tag_id", "themeId", "category_id", "wishId", "wish_id", "talkId", "quack_id",
				"storyId", "pond_id", "billNum", "trade_no", "msgType", "type", "oppositeId", "targetUid",
				"remindType", "type"};
		// Steps by two so each even index is a key and the next one is its value.
		for (int i = 0; i < pairs.length; i += 2) {
			WEB_KEYS.put(pairs[i], pairs[i + 1]);
		}
	}

	private Context mContext;
	/**
	 * Source of the stored session hash and of the device uuid that every parameter map and the
	 * wave address carry.
	 */
	private ConfigurationManager cManager;

	public RequestService(Context context) {
		mContext = context;
		cManager = new ConfigurationManager(context);
	}

	/**
	 * 创建webView的url
	 */
	public static String getWebUrlWithAct(Context context, String act, Map<String, ?> params) {
		// An act containing ".php" is a path at the host root; any other act becomes "act=" in
		// module.php. For example, act "x" with topicId 5 gives WEB_PREFIX + "act=x&topic_id=5"
		// followed by the version suffix.
		StringBuilder url = new StringBuilder(act.contains(".php") ? WEB_HOST + act : WEB_PREFIX + "act=" + act);
		// A null map adds no parameters, leaving just the act and the version.
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Unknown keys pass through unchanged, only values are URL-encoded, and a null
				// value becomes the text "null".
				String key = WEB_KEYS.containsKey(entry.getKey()) ? WEB_KEYS.get(entry.getKey()) : entry.getKey();
				url.append('&').append(key).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
			}
		}
		return url.append(Constant.URL_VERSION).toString();
	}

	public static String getWebUrlWithAct(String act) {
		// No context and no parameters; the static builder does not use the context, so null is
		// accepted.
		return getWebUrlWithAct(null, act, null);
	}

	public String getWebUrlWithAct(String act, Map<String, ?> params) {
		return getWebUrlWithAct(mContext, act, params);
	}

	/** 隐私条款页 */
	public String getPrivacyUrl() {
		// The app version name is appended to the privacy prefix, so the page address varies with
		// the installed version.
		return PRIVACY_PREFIX + SystemConfiguration.getAppVersionName(mContext);
	}

	/** 搜索帖子列表页 */
	public String searchTopicListRequest(int themeId, int boardId, String keyWord) {
		Map<String, Object> infoMap = new HashMap<>();
		infoMap.put("themeId", themeId);
		infoMap.put("boardId", boardId);
		infoMap.put("keyWord", keyWord);
		// keyWord has no WEB_KEYS entry, so it is sent under its own name, while themeId and
		// boardId become category_id and forum_id.
		return getWebUrlWithAct(mContext, Constant.ACT_SEARCH_TOPIC, infoMap);
	}

	/** 个人帖子/回帖/收藏/书签列表页 */
	public String accountTopicListRequest(String act, boolean isReply) {
		return getWebUrlWithAct(mContext, act, null);
	}

	/** 浮窗数据（GET的完整地址） */
	public String waveDataParams() {
		// A complete GET address instead of a map: the uuid is always present and the session hash
		// only when one is stored.
		String url = Constant.PREFIX_URL + "act=waveData&uuid=" + cManager.manageUUId(false);
		String sessionHash = cManager.getUserSessionHash();
		if (!TextUtils.isEmpty(sessionHash)) {
			url += "&sessionhash=" + sessionHash;
		}
		return url + Constant.URL_VERSION;
	}

	/**
	 * The caller's info map (may be null) plus key/value pairs plus the common fields.
	 */
	private Map<String, String> infoParams(String act, Map<String, String> info, Object... keyValues) {
		// Copies the caller's map, so the caller's own map is never changed; null starts an empty
		// one.
		Map<String, String> map = info == null ? new HashMap<String, String>() : new HashMap<>(info);
		// keyValues must alternate String key and value; an odd count throws
		// ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			// A value that is not known (e.g. no push device id yet) is left out, not sent as "null".
			if (keyValues[i + 1] != null) {
				map.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
			}
		}
		// The common fields are written after the caller's, so they replace any act, uuid or v the
		// caller supplied, and sessionhash too when one is stored.
		map.put("act", act);
		String sessionHash = cManager.getUserSessionHash();
		if (!TextUtils.isEmpty(sessionHash)) {
			map.put("sessionhash", sessionHash);
		}
		map.put("uuid", cManager.manageUUId(false));
		// v is the URL version suffix with its "&v=" text removed, so both forms carry the same
		// value.
		map.put("v", Constant.URL_VERSION.replace("&v=", ""));
		return map;
	}

	private Map<String, String> params(String act, Object... keyValues) {
		return infoParams(act, null, keyValues);
	}

	/** 需登录：未登录时打开登录页并返回null（调用方不再发送请求） */
	private Map<String, String> login(Map<String, String> map) {
		// Checks only the stored session. The map has already been built by then, and the login
		// screen opens as a side effect of the check.
		if (TextUtils.isEmpty(cManager.getUserSessionHash())) {
			StartActivity.startLogInActivity(mContext, null);
			return null;
		}
		return map;
	}

	// ---- 帖子 ----

	public Map<String, String> topicInfoParams(int topicId, int posterId) {
		// Ids go out under the names topic_id and poster_id, not the camelCase ones that WEB_KEYS
		// maps for web pages.
		return params("topicInfo", "topic_id", topicId, "poster_id", posterId);
	}

	/** actType 0 发帖，1 回帖，2 编辑 */
	public Map<String, String> manageTopicParams(int actType, Map<String, String> info, List<String> imageUrls) {
		// Any actType other than 0 or 1 falls through to editPost.
		String act = actType == 0 ? "postTopic" : actType == 1 ? "replyTopic" : "editPost";
		// Image addresses are sent as one JSON array string under picUrl, for example ["a","b"].
		return infoParams(act, info, "picUrl", new JSONArray(imageUrls).toString());
	}

	public Map<String, String> uploadImageParams(int boardId, int topicId, String anonymous) {
		Map<String, String> map = params("uploadImage", "forum_id", boardId, "topic_id", topicId);
		// A null anonymous value leaves the field out; the two-argument overload passes null.
		if (anonymous != null) {
			map.put("anonymous", anonymous);
		}
		return map;
	}

	public Map<String, String> uploadImageParams(int boardId, int topicId) {
		return uploadImageParams(boardId, topicId, null);
	}

	public Map<String, String> editParams(int topicId, int postId) {
		return params("editInfo", "topic_id", topicId, "post_id", postId);
	}

	/** type 0 查询，1 收藏，2 取消收藏 */
	public Map<String, String> manageCollectParams(int type, int topicId) {
		// Even the query (type 0) needs a login here, unlike manageTagAttentionParams.
		return login(params("collect", "type", type, "topic_id", topicId));
	}

	/** type 0 添加，1 移除 */
	public Map<String, String> manageBookMarkParams(int type, Map<String, String> info) {
		return login(infoParams("bookmark", info, "type", type));
	}

	public Map<String, String> shareURLParams(int topicId, int postId) {
		return params("shareUrl", "topic_id", topicId, "post_id", postId);
	}

	public Map<String, String> shareURLParams(int type, Map<String, String> info) {
		// The info map's fields are sent with type added; type is written after them, so it
		// replaces any type the map already holds.
		return infoParams("shareUrl", info, "type", type);
	}

	public Map<String, String> waveStatusParams() {
		return params("waveStatus");
	}

	public Map<String, String> anonymousStatusParams(int boardId) {
		return params("anonymousStatus", "forum_id", boardId);
	}

	public Map<String, String> lastStoryInfoParams() {
		return params("lastStoryInfo");
	}

	/** topicId 0 时 reason 为小组ID（解散小组的花费） */
	public Map<String, String> deleteTopicGoldConsumeParams(int topicId, String reason) {
		return params("deleteCost", "topic_id", topicId, "reason", reason);
	}

	public Map<String, String> deleteTopicParams(int topicId) {
		return params("deleteTopic", "topic_id", topicId);
	}

	public Map<String, String> changeToDiscussParams(int topicId) {
		return params("toDiscuss", "topic_id", topicId);
	}

	/** type 0 段落列表，1 保存排序 */
	public Map<String, String> manageParagraphParams(int type, Map<String, String> info) {
		return infoParams("paragraphs", info, "type", type);
	}

	public Map<String, String> commentInfoParams(int topicId, int postId) {
		return params("commentInfo", "topic_id", topicId, "post_id", postId);
	}

	/** isAdd true 点赞（type 1），false 取消（type 2） */
	public Map<String, String> manageAcclaimParams(boolean isAdd, int topicId, int postId) {
		// isAdd maps to type 1 or 2; for example, false gives type 2 with the same topic and post
		// ids.
		return login(params("acclaim", "type", isAdd ? 1 : 2, "topic_id", topicId, "post_id", postId));
	}

	public Map<String, String> shieldReplierParams(int topicId, int replierId) {
		return params("shieldReplier", "topic_id", topicId, "replier_id", replierId);
	}

	public Map<String, String> speechContentParams(int topicId, int page) {
		return params("speechContent", "topic_id", topicId, "page", page);
	}

	public Map<String, String> reportParams(Map<String, String> info) {
		return infoParams("report", info);
	}

	public Map<String, String> changeStoryPermission(int topicId, int permission) {
		return params("storyPermission", "topic_id", topicId, "tale_type", permission);
	}

	/** type 1 首页，2 搜索页 */
	public Map<String, String> popularSearchParams(int type) {
		return params("hotWords", "type", type);
	}

	// ---- 主题、版块、标签 ----

	public Map<String, String> defaultBoardParams() {
		return params("homeTabs");
	}

	public Map<String, String> boardOfThemeParams(int themeId) {
		return params("boardsOfTheme", "category_id", themeId);
	}

	public Map<String, String> allThemeAndBoardParams() {
		return params("themesAndBoards");
	}

	public Map<String, String> themeAndBoardParameters() {
		return params("themesAndBoards");
	}

	public Map<String, String> getThemeIdParams(int boardId) {
		return params("themeOfBoard", "forum_id", boardId);
	}

	public Map<String, String> boardNameParams(int boardId) {
		return params("boardName", "forum_id", boardId);
	}

	/** boardIds: 逗号分隔，按新顺序 */
	public Map<String, String> manageAttentionBoardsParams(String boardIds) {
		return params("saveFollowedBoards", "forum_ids", boardIds);
	}

	public Map<String, String> changeBoardAttentionParams(String boardIds) {
		// Same request as manageAttentionBoardsParams; other duplicate builders here, such as
		// themeAndBoardParameters, userInfoParameters and logOutParams, likewise repeat an
		// existing action.
		return manageAttentionBoardsParams(boardIds);
	}

	public Map<String, String> tagGroupParams(int boardId) {
		return params("tagsOfBoard", "forum_id", boardId);
	}

	public Map<String, String> allTagGroupOfBoardParams(int boardId) {
		return tagGroupParams(boardId);
	}

	/** type 0 查询，1 关注，2 取消关注（需登录） */
	public Map<String, String> manageTagAttentionParams(int type, int tagId) {
		Map<String, String> map = params("tagFollow", "type", type, "tag_id", tagId);
		// Querying (type 0) works without a session, while following or unfollowing goes through
		// login.
		return type == 0 ? map : login(map);
	}

	// ---- 用户、设置、消息 ----

	/** checkMobileAuth 为 true 时需登录 */
	public Map<String, String> selfInfoParams(boolean checkMobileAuth) {
		Map<String, String> map = params("selfInfo");
		// Only the checking variant goes through login; userInfoParams and userInfoParameters send
		// the same action without it.
		return checkMobileAuth ? login(map) : map;
	}

	public Map<String, String> userInfoParams() {
		return params("selfInfo");
	}

	public Map<String, String> userInfoParameters() {
		return params("selfInfo");
	}

	public Map<String, String> myselfInfoParams(boolean isSelf) {
		return params("myProfile");
	}

	public Map<String, String> userInfoParams(int userId) {
		return params("userInfo", "targetUid", userId);
	}

	/** type 0 性别，1 生日，2 签名 */
	public Map<String, String> editUserInfoParams(int type, String value) {
		// type selects the field name; for example, 1 sends the value as birthday, and any type
		// above 1 means signature.
		return params("editProfile", type == 0 ? "gender" : type == 1 ? "birthday" : "signature", value);
	}

	public Map<String, String> changeSexParams(String sex) {
		return params("editProfile", "gender", sex);
	}

	public Map<String, String> changeCityParams(String city, String district) {
		return params("editProfile", "city", city, "district", district);
	}

	public Map<String, String> changeEmailParams(String email) {
		return params("editProfile", "email", email);
	}

	public Map<String, String> uploadAvatarParams() {
		return params("uploadAvatar");
	}

	public Map<String, String> weChatParams(String weChatId, boolean isShow) {
		// The show flag is sent as 1 or 0 under wechatShowType.
		return params("setWeChat", "wechatName", weChatId, "wechatShowType", isShow ? 1 : 0);
	}

	/** type 0 列表，1 绑定，2 解绑 */
	public Map<String, String> manageBindingParams(int type, Map<String, String> info) {
		return infoParams("bindings", info, "type", type);
	}

	public Map<String, String> quitParams() {
		return params("logout");
	}

	public Map<String, String> logOutParams() {
		return params("logout");
	}

	/** status 为 null 时查询 */
	public Map<String, String> accountPrivacyParams(String status) {
		// A null status sends a query; any other string, empty included, is sent as the new
		// status.
		return status == null ? params("privacy") : params("privacy", "status", status);
	}

	/** type 0 查询，1 加入黑名单，2 移出 */
	public Map<String, String> manageDefriendParams(int type, int userId) {
		// The blacklist and follow builders do not go through login, whatever the type.
		return params("blacklist", "type", type, "targetUid", userId);
	}

	/** type 0 查询，1 关注，2 取消关注 */
	public Map<String, String> managePersonalAttentionParams(int type, int userId) {
		return params("followUser", "type", type, "targetUid", userId);
	}

	public Map<String, String> pushBindingUserParams() {
		// When the push service has no device id yet, infoParams drops the null value, so deviceId
		// is simply absent.
		return params("pushBinding", "deviceId", PushServiceFactory.getCloudPushService().getDeviceId());
	}

	/** remindType 1-7，isOpen 开关 */
	public Map<String, String> remindParams(int remindType, boolean isOpen) {
		// The open flag is sent as 1 or 0; quoteSetupParameters sends type 1 with a status the
		// caller has already encoded.
		return params("remindSwitch", "type", remindType, "status", isOpen ? 1 : 0);
	}

	public Map<String, String> quoteSetupParameters(int status) {
		return params("remindSwitch", "type", 1, "status", status);
	}

	public Map<String, String> msgCountParams() {
		return params("msgCount");
	}

	public Map<String, String> sendMsgParams(Map<String, String> info) {
		return infoParams("sendMessage", info);
	}

	public Map<String, String> feedBackImageParams() {
		return params("feedbackImage");
	}

	public Map<String, String> feedbackParams(String content, String imageUrl) {
		// A null imageUrl leaves pic out of the map instead of sending "null".
		return params("feedback", "content", content, "pic", imageUrl);
	}

	// ---- 讨论组 ----

	/** type 0 信息，1 邀请链接，2 解散，3 退出（2、3需登录） */
	public Map<String, String> discussParams(int type, String discussId) {
		// Indexed by type, so only 0 to 3 are valid; any other value throws
		// ArrayIndexOutOfBoundsException.
		String[] acts = {"discussInfo", "discussInviteUrl", "discussDismiss", "discussQuit"};
		Map<String, String> map = params(acts[type], "token_id", discussId);
		return type < 2 ? map : login(map);
	}

	public Map<String, String> discussEditParams(String discussId, int postId) {
		return params("discussEditInfo", "token_id", discussId, "post_id", postId);
	}

	/** actType 0 回复，1 编辑 */
	public Map<String, String> manageDiscussParams(int actType, Map<String, String> info, List<String> imageUrls) {
		// actType 0 posts a reply; any other value is sent as an edit.
		return infoParams(actType == 0 ? "discussPost" : "discussEdit", info, "picUrl", new JSONArray(imageUrls).toString());
	}

	public Map<String, String> discussInviteParams(String inviteCode) {
		// Joining by invite needs a session; without one the login screen opens and null comes
		// back.
		return login(params("joinByInvite", "inviteCode", inviteCode));
	}

	public Map<String, String> discussManageUserParams(String discussId, String userIds) {
		return params("kickMembers", "token_id", discussId, "userIds", userIds);
	}

	// ---- 小美好、故事集、报名 ----

	public Map<String, String> talkInfoParams(String talkId) {
		return params("talkInfo", "quack_id", talkId);
	}

	public Map<String, String> deleteTalkParams(String talkId) {
		return params("deleteTalk", "quack_id", talkId);
	}

	public Map<String, String> talkAcclaimParams(String talkId) {
		// Liking a talk needs a session, while other talk builders such as deleteTalkParams do not
		// go through login.
		return login(params("talkLike", "quack_id", talkId));
	}

	public Map<String, String> talkCommPermParams(String talkId, int perm) {
		return params("talkCommentPerm", "quack_id", talkId, "commentType", perm);
	}

	public Map<String, String> commentPermParams(String storyId, int perm) {
		return params("pondCommentPerm", "pond_id", storyId, "commentType", perm);
	}

	public Map<String, String> livePermParams() {
		return params("livePermission");
	}

	public Map<String, String> sendTalkParams(Map<String, String> info, List<String> imageUrls) {
		return infoParams("postTalk", info, "picUrl", new JSONArray(imageUrls).toString());
	}

	public Map<String, String> talkParams(Map<String, String> info, List<String> imageUrls) {
		// Same request as sendTalkParams.
		return sendTalkParams(info, imageUrls);
	}

	public Map<String, String> uploadTalkImgParams() {
		return params("talkImage");
	}

	public Map<String, String> allTalkParams(int page) {
		return params("myTalks", "page", page);
	}

	public Map<String, String> storyAllTalkParams(int page, String storyId) {
		return params("pondTalks", "page", page, "pond_id", storyId);
	}

	public Map<String, String> allStoryParams(int page) {
		return params("myPonds", "page", page);
	}

	public Map<String, String> addToStoryParams(String talkId, String storyId) {
		return params("addToPond", "quack_id", talkId, "pond_id", storyId);
	}

	/** type 0 创建，1 编辑 */
	public Map<String, String> manageStoryParams(int type, Map<String, String> info) {
		return infoParams("savePond", info, "type", type);
	}

	public Map<String, String> editStoryTalkTitleParams(Map<String, String> info) {
		return infoParams("renamePondTalk", info);
	}

	public Map<String, String> storyGroupParams(String storyId) {
		return params("pondPosterSaved", "pond_id", storyId);
	}

	public Map<String, String> enrollCountParams(String deviceId) {
		// The device id is sent as user_vid and comes from the caller, not from the push service.
		return params("enrollVisit", "user_vid", deviceId);
	}

	public Map<String, String> enrollVerifyParams(String mobile, String deviceId) {
		return params("enrollSms", "mobile", mobile, "user_vid", deviceId);
	}

	public Map<String, String> enrollParams(Map<String, String> info) {
		return infoParams("enroll", info);
	}

	// ---- 心愿、张贴栏、仙贝、广告、更新、视频 ----

	public Map<String, String> wishStatusParams() {
		return params("wishStatus");
	}

	public Map<String, String> upgradeWishParams(int wishId) {
		return params("upgradeWish", "wish_id", wishId);
	}

	public Map<String, String> postStickParams(Map<String, String> info) {
		return infoParams("postSticker", info);
	}

	public Map<String, String> canPostStickParams() {
		return params("canPostSticker");
	}

	public Map<String, String> getShareURLParams(int type) {
		return params("stickerShareUrl", "type", type);
	}

	public Map<String, String> exchangeGoldParams() {
		return params("exchangeGold");
	}

	/** type 1 下单，0 查询支付结果（需登录） */
	public Map<String, String> managePayParams(int type, String tradeNo) {
		// type 1 places an order and any other value asks for the payment result; both need a
		// session.
		return login(params(type == 1 ? "prepay" : "payResult", "trade_no", tradeNo));
	}

	/** adId 为 null 时获取广告，否则上报点击 */
	public Map<String, String> mainAdParams(String adId) {
		// A null adId fetches the main ad; any other id reports a click on it under adid.
		return adId == null ? params("mainAd") : params("mainAdClick", "adid", adId);
	}

	public Map<String, String> menuAdParams() {
		return params("menuAd");
	}

	/** 获取最新版本请求参数 */
	public Map<String, String> latestAppVersionParams() {
		return params("appVersion");
	}

	public Map<String, String> sendVideoStatus() {
		return params("videoToken");
	}

	public Map<String, String> sendVideoStatus(boolean isPost) {
		return params("videoToken");
	}
}
