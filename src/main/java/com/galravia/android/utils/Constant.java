/*
 * Holds shared constants: two result marker strings, the request URL prefixes and version suffix,
 * a queue name, a delay, the action names for screens and lists, and the blank page a WebView
 * loads. Every member is static, so callers read the values without creating an instance.
 */
package com.galravia.android.utils;

public class Constant {

	/**
	 * A fixed marker string kept in one place, so every comparison uses the same literal; a typo
	 * in a copied string would silently never match.
	 */
	public static final String NOT_EXIST = "SESSIONHASH_NOT_EXIST";
	/**
	 * A second marker, kept distinct from NOT_EXIST so a caller can branch on which of the two
	 * strings it received.
	 */
	public static final String GOLD_NOT_ENOUGH = "INSUFFICIENT_COINS";

	/**
	 * Ends with '?', so parameters are appended straight after it. URL_VERSION starts with '&' and
	 * therefore must come after at least one parameter: prefix + "a=b" + URL_VERSION ends in
	 * "?a=b&v=27". PREFIX_WEB_URL follows the same pattern.
	 */
	public static final String PREFIX_URL = "https://m.bbs.example/newService/interface.php?";
	// m版
	public static final String PREFIX_WEB_URL = "https://m.bbs.example/newService/module.php?";
	// 版本号
	public static final String URL_VERSION = "&v=27";

	// 消息队列名称
	public static String IGNORE_QUEUE = "Ignore_queue";
	// 延迟时间（毫秒）
	public static long DELAYMILLIS = 350;

	/**
	 * 首页
	 */
	public static final String ACT_HOMEPAGE = "homePage";
	/**
	 * 推荐
	 */
	public static final String ACT_RECOMMEND = "recommend";
	/**
	 * 话题
	 */
	public static final String ACT_THEME = "subject";
	/**
	 * 搜索
	 */
	public static final String ACT_SEARCH_TOPIC = "search";
	/**
	 * 搜索人
	 */
	public static final String ACT_SEARCH_USER = "searchUser";
	/**
	 * 论坛
	 */
	public static final String ACT_BOARD = "forum";
	/**
	 * 社群
	 */
	public static final String ACT_DISCUSS_LIST = "myClique";
	/**
	 * 社群团队
	 */
	public static final String ACT_DISCUSS_TEAM = "cliqueTeam";
	/**
	 * 社群邀请
	 */
	public static final String ACT_DISCUSS_INVITE = "cliqueInvite";
	/**
	 * 社群详情
	 */
	public static final String ACT_DISCUSS_DETAIL = "cliqueDetail";
	/**
	 * heart-to-heart吐槽详情
	 */
	public static final String ACT_QUIZ_DETAIL = "quizDetail";
	/**
	 * heart-to-heart吐槽评论
	 */
	public static final String ACT_QUIZ_COMMENT = "quizComment";
	/**
	 * 消息列表
	 */
	public static final String ACT_MESSAGE_LIST = "message";

	/**
	 * 消息详情
	 */
	public static final String ACT_MESSAGE_DETAIL = "messageDetail";
	/**
	 * 通讯录列表
	 */
	public static final String ACT_CONTACTS = "myContacts";

	/**
	 * 个人通讯录
	 */
	public static final String ACT_CONTACT = "myContact";

	/**
	 * 提醒列表
	 */
	public static final String ACT_REMIND_LIST = "remind";

	/**
	 * 黑名单列表
	 */
	public static final String ACT_DE_FRIEND = "blacklist";
	/**
	 * 提醒详情
	 */
	public static final String ACT_REMIND_DETAIL = "remindDetail";
	/**
	 * 心愿列表
	 */
	public static final String ACT_WISH_LIST = "wishList";
	/**
	 * 通知列表
	 */
	public static final String ACT_PUSH_LIST = "push";
	/**
	 * 话题详情
	 */
	public static final String ACT_TOPIC_DETAIL = "topicPlus";
	/**
	 * 辩论详情
	 */
	public static final String ACT_DEBATE_DETAIL = "argueDetail";
	/**
	 * heart-to-heart故事
	 */
	public static final String ACT_STORY_DETAIL = "taleDetail";
	/**
	 * heart-to-heart故事评论列表
	 */
	public static final String ACT_STORY_COMMENT = "taleComment";
	/**
	 * 个人故事
	 */
	public static final String ACT_MY_TALE = "myTale";

	/** 个人帖子 */
	public static final String ACT_POST = "myTopic";

	/** 个人点赞 */
	public static final String ACT_ACCLAIM = "myAcclaim";

	/** 个人关注 */
	public static final String ACT_ATTENTION = "myAttention";

	/** 个人收藏 */
	public static final String ACT_COLLECTED = "myCollection";

	/** 个人回帖 */
	public static final String ACT_REPLY = "myReply";
	/** 个人书签 */
	public static final String ACT_BOOKMARK = "myBookmark";

	/** webview加载网页地址 */
	public static final String WEB_BLANK = "about:blank";
}
