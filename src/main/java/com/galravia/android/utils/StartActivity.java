/*
 * Sends links to app screens, either on a direct call or from text on the clipboard. The static
 * startSomeOneActivity first URL-decodes the link and shows image links in a viewer. For links
 * that Tools.judgeIsLiBaUrl accepts, it tests a fixed sequence of substrings, reads parameters
 * through the private parseIs helpers and launches the matching activity. Other links go to a mini
 * program or to BrowserActivity. The outcome is reported in a map under the key "act". Screens
 * that need a session go through judgeLogInStatus, which can open login through
 * startLogInActivity. judgePasteContent uses the same parsers on clipboard text to show a
 * PasteDialog.
 */
package com.galravia.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baoyz.pg.PG;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.MessageModel;
import com.galravia.android.model.TagModel;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.BrowserActivity;
import com.galravia.android.ui.CustomListActivity;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PersonalActivity;
import com.galravia.android.ui.RewardActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.ui.TagListActivity;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.ui.discuss.DiscussInviteActivity;
import com.galravia.android.ui.message.MessageDetailActivity;
import com.galravia.android.ui.message.RemindActivity;
import com.galravia.android.ui.setting.ChangeActivity;
import com.galravia.android.ui.topic.CommentDetailActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.StoryCommentActivity;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.PasteDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No instance state is held. startSomeOneActivity and the login helpers are static and create a
 * throwaway StartActivity whenever they need one of the private parsers. judgePasteContent and
 * startDiscussDetailActivity are instance methods. Every method first passes its arguments to
 * PatchProxy.proxy and runs its own body only when isSupported is false.
 */
public class StartActivity {

	/**
	 * Key under which every result map records the outcome, such as "topicPlus", "login",
	 * "browser" or "none". Callers of judgeLogInStatus test containsKey(mapKey) to learn whether
	 * login took over.
	 */
	private static String mapKey = "act";
	
	/**
	 * Markers of a topic link: the query form plus the /t_ and /share_ path forms. Inside
	 * parseIsTopic, only topicOne decides between query parsing and path parsing.
	 */
	private static String topicOne = "act=topicPlus&";
	private static String topicTwo = "/t_";
	private static String topicThree = "/share_";
	
	/**
	 * homePageTwo is also the split separator in parseIsHomePage, so whatever follows it in the
	 * link must be a bare numeric user ID.
	 */
	private static String homePageOne = "act=homePage&";
	private static String homePageTwo = "i.boardclub.example/";
	
	/**
	 * msgOne is the write-message form, always type 3 with uid and uname. msgTwo is the detail
	 * form, which carries its own type. parseIsMsgDetail tests them in that order, and any other
	 * match falls to its path form.
	 */
	private static String msgOne = "act=messagewrite&";
	private static String msgTwo = "act=messageDetail&";
	
	/**
	 * The query form carries topic_id and post_id. The /q_ path form holds both IDs as
	 * underscore-separated parts.
	 */
	private static String quizCommentOne = "act=quizComment&";
	private static String quizCommentTwo = "/q_";
	
	/**
	 * Story comments have only this query marker; the "/c_" path marker is tested inline by the
	 * callers.
	 */
	private static String storyCommentOne = "act=taleComment&";
	
	/**
	 * discussTwo matches "group_" anywhere in the link. It is tested before discussInvite, and
	 * "/group-invite_" does not contain it.
	 */
	private static String discussOne = "act=cliqueDetail&";
	private static String discussTwo = "group_";
	
	/**
	 * Path marker for invite links. parseIsDiscussInvite splits on it and reads the code up to the
	 * next dot.
	 */
	private static String discussInvite = "/group-invite_";
	
	/**
	 * Shared by all callers. A call that arrives less than 1000 ms after the last accepted one
	 * returns act=none without navigating. The value starts at 0, so the first call passes, and it
	 * changes only when a non-empty URL is accepted.
	 */
	private static long lastClickTime; // 记录上次跳转的时间
	
	/**
	 * Opens the screen a link points to and returns a map describing what happened. isNewTask adds
	 * FLAG_ACTIVITY_NEW_TASK to most intents. canOpenBrowse allows the mini program or browser
	 * fallback for links that no branch consumed. The map is empty when privacy consent is
	 * missing. It is act=none for empty, repeated or failing input. For quote and edit links it
	 * holds only act and postId and leaves the action to the caller.
	 */
	public static Map<String, Object> startSomeOneActivity(Context mContext, String urlStr, boolean isNewTask, boolean canOpenBrowse) {
		// When PatchProxy.proxy reports isSupported, its result is returned as the map and nothing
		// below runs. The two booleans are boxed as Byte 1 or 0 for that call.
		PatchProxyResult result = PatchProxy.proxy(new Object[]{mContext,urlStr,new Byte(isNewTask ? (byte) 1 : (byte) 0),new Byte(canOpenBrowse ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 1949, new Class[]{Context.class,String.class,boolean.class,boolean.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			Map<String, Object> mMap = new HashMap<>();
			ConfigurationManager configurationManager = new ConfigurationManager(mContext);
			// Without consent nothing is launched and the empty map at the end is returned. This
			// differs from the act=none answer for debounced or empty input.
			if (configurationManager.manageAgreePrivacy(false)) {
				long time = System.currentTimeMillis();
				if (!TextUtils.isEmpty(urlStr) && time - lastClickTime >= 1000) {
					lastClickTime = time;
					// The undecoded original is kept because the image viewer and BrowserActivity
					// receive it. Every substring test and parser below works on the decoded text.
					String saveUrlStr = urlStr;
					try {
						// 先对URL解码
						urlStr = URLDecoder.decode(urlStr);
						if (urlStr.length() > 4) {
							// Compares the last four characters after lower-casing. "photo.JPG"
							// gives ".jpg" and "a.jpeg" gives "jpeg", so both open as images. A
							// link of four characters or fewer skips this test.
							String postfix = urlStr.substring(urlStr.length() - 4).toLowerCase();
							if (postfix.equals(".jpg") || postfix.equals(".png") || postfix.equals("jpeg") || postfix.equals(".gif")) {
								// 图片URL
								ArrayList<String> imageArr = new ArrayList<>();
								imageArr.add(saveUrlStr);
								Intent mIntent = new Intent(mContext, ShowImageActivity.class);
								mIntent.putExtra("showSaveButton", true);
								mIntent.putStringArrayListExtra("imageUrls", imageArr);
								mIntent.putExtra("initPosition", 0);
								if (isNewTask) {
									mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								mContext.startActivity(mIntent);
								mMap.put(mapKey, "showImage");
								return mMap;
							}
						}
						Tools mTools = new Tools();
						// Links rejected here skip every branch and go to the fallback after the
						// try block. The branches are tested in order and the first matching
						// substring wins, so a link holding both a topic marker and "/s_" is
						// treated as a topic. A matched branch whose parser returns null, or whose
						// condition fails, also drops out of the chain into that fallback.
						if (mTools.judgeIsLiBaUrl(urlStr)) {
							if (urlStr.contains(topicOne) || urlStr.contains(topicTwo)
									|| urlStr.contains(topicThree)) {
								// A null map means no non-zero topic ID was found. The link then
								// reaches the browser fallback instead of DetailActivity.
								Map<String, Integer> mParamsMap = new StartActivity().parseIsTopic(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									Intent mIntent = new Intent(mContext, DetailActivity.class);
									mIntent.putExtra("topicId", mParamsMap.get("topicId"));
									mIntent.putExtra("posterId", mParamsMap.get("posterId"));
									mIntent.putExtra("appointPage", mParamsMap.get("appointPage"));
									mIntent.putExtra("floorId", mParamsMap.get("floorId"));
									mIntent.putExtra("adId", mParamsMap.get("adId"));
									mIntent.putExtra("containGold", mParamsMap.get("containGold"));
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "topicPlus");
									return mMap;
								}
							} else if (urlStr.contains("act=quote&")) {
								// Only the first post_id is read. A missing or zero ID falls
								// through to the fallback. A non-numeric ID throws, and the catch
								// below turns that into act=none.
								int postId = 0;
								String[] postArr = urlStr.split("&");
								for (String subStr : postArr) {
									if (subStr.startsWith("post_id=")) {
										postId = Integer.parseInt(subStr.substring(8));
										break;
									}
								}
								if (postId > 0) {
									// 小于等于0则数值非法，按照未配置处理
									mMap.put(mapKey, "quote");
									mMap.put("postId", postId);
									return mMap;
								}
							} else if (urlStr.contains("act=edit&")) {
								// Same parsing as the quote branch. No screen opens here; the
								// caller acts on act=edit and postId.
								int postId = 0;
								String[] postArr = urlStr.split("&");
								for (String subStr : postArr) {
									if (subStr.startsWith("post_id=")) {
										postId = Integer.parseInt(subStr.substring(8));
										break;
									}
								}
								if (postId > 0) {
									// 小于等于0则数值非法，按照未配置处理
									mMap.put(mapKey, "edit");
									mMap.put("postId", postId);
									return mMap;
								}
							} else if (urlStr.contains("act=forum&")) {
								// forum_id, forum_name, tag_id and tag_name must all be present,
								// with the IDs non-zero and the names non-empty, before
								// TagListActivity opens. The names are taken from the already
								// decoded link.
								int boardId = 0;
								String boardName = "";
								int tagId = 0;
								String tagName = "";
								String[] boardArr = urlStr.split("&");
								for (String subStr : boardArr) {
									if (subStr.startsWith("forum_id=")) {
										boardId = Integer.parseInt(subStr.substring(9));
									} else if (subStr.startsWith("forum_name=")) {
										boardName = subStr.substring(11);
									} else if (subStr.startsWith("tag_id=")) {
										tagId = Integer.parseInt(subStr.substring(7));
									} else if (subStr.startsWith("tag_name=")) {
										tagName = subStr.substring(9);
									}
								}
								if (boardId != 0 && !TextUtils.isEmpty(boardName)
										&& tagId != 0 && !TextUtils.isEmpty(tagName)) {
									TagModel mTagModel = new TagModel();
									mTagModel.setBoardId(boardId);
									mTagModel.setBoardName(boardName);
									mTagModel.setTagId(tagId);
									mTagModel.setTagName(tagName);
									Intent mIntent = new Intent(mContext, TagListActivity.class);
									mIntent.putExtra("tagModel", mTagModel);
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "tag");
									return mMap;
								}
							} else if (urlStr.contains(msgOne) || urlStr.contains(msgTwo)
									|| urlStr.contains("/m_")) {
								// The map is still empty here, so containsKey is true only when
								// judgeLogInStatus found no session and opened login in place of
								// the message screen.
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								} else {
									// A null model means the link had no usable type or user. It
									// then goes to the fallback instead of MessageDetailActivity.
									MessageModel msgModel = new StartActivity().parseIsMsgDetail(mContext, urlStr);
									if (msgModel != null) {
										// 为空则数值非法，按照未配置处理
										Intent mIntent = new Intent(mContext, MessageDetailActivity.class);
										mIntent.putExtra("messageModel", PG.convertParcelable(msgModel));
										if (isNewTask) {
											mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										mContext.startActivity(mIntent);
										mMap.put(mapKey, "messageDetail");
										return mMap;
									}
								}
							} else if (urlStr.contains(homePageOne) || urlStr.contains(homePageTwo)) {
								// Uses the same login gate as the message branch. A user ID of
								// zero or less gives null and reaches the fallback.
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								} else {
									MessageModel msgModel = new StartActivity().parseIsHomePage(urlStr);
									if (msgModel != null) {
										// 为空则数值非法，按照未配置处理
										Intent mIntent = new Intent(mContext, PersonalActivity.class);
										mIntent.putExtra("messageModel", PG.convertParcelable(msgModel));
										if (isNewTask) {
											mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										mContext.startActivity(mIntent);
										mMap.put(mapKey, "homePage");
										return mMap;
									}
								}
							} else if (urlStr.contains("act=push")) {
								// 编辑通知
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								} else {
									// unReadNum defaults to 0 and is copied into the result only
									// when it is non-zero. Once logged in, the list always opens,
									// even without the parameter.
									int unReadNum = 0;
									String[] pushArr = urlStr.split("&");
									for (String subStr : pushArr) {
										if (subStr.startsWith("unReadNum=")) {
											unReadNum = Integer.parseInt(subStr.substring(10));
											break;
										}
									}
									
									Intent mIntent = new Intent(mContext, CustomListActivity.class);
									mIntent.putExtra("listName", mContext.getString(R.string.editPush));
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									if (unReadNum != 0) {
										mMap.put("unReadNum", unReadNum);
									}
									mMap.put(mapKey, "push");
									return mMap;
								}
							} else if (urlStr.contains("act=remindList")) {
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								} else {
									Intent mIntent = new Intent(mContext, RemindActivity.class);
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "remindList");
									return mMap;
								}
							} else if (urlStr.contains("act=remindDetail&")) {
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								} else {
									// type stays -1 when the link has no type parameter. No list
									// opens then, and the link reaches the fallback.
									int type = -1;
									int unReadNum = 0;
									String[] remindArr = urlStr.split("&");
									for (String subStr : remindArr) {
										if (subStr.startsWith("type=")) {
											type = Integer.parseInt(subStr.substring(5));
										} else if (subStr.startsWith("unReadNum=")) {
											unReadNum = Integer.parseInt(subStr.substring(10));
										}
									}
									if (type != -1) {
										String listName;
										// Types 1 to 6 each pick their own title. Any other value,
										// such as 0 or 9, opens the list titled with
										// discussRemind.
										if (type == 1) {
											listName = mContext.getString(R.string.quoteRemind);
										} else if (type == 2) {
											listName = mContext.getString(R.string.collectRemind);
										} else if (type == 3) {
											listName = mContext.getString(R.string.replyRemind);
										} else if (type == 4) {
											listName = mContext.getString(R.string.attentionRemind);
										} else if (type == 5) {
											listName = mContext.getString(R.string.acclaimRemind);
										} else if (type == 6) {
											listName = mContext.getString(R.string.inviteRemind);
										} else {
											listName = mContext.getString(R.string.discussRemind);
										}
										Intent mIntent = new Intent(mContext, CustomListActivity.class);
										mIntent.putExtra("listName", listName);
										if (isNewTask) {
											mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										mContext.startActivity(mIntent);
										if (unReadNum != 0) {
											mMap.put("unReadNum", unReadNum);
										}
										mMap.put(mapKey, "remindDetail");
										return mMap;
									}
								}
							} else if (urlStr.contains("/s_")) {
								// The ID is the text after the last "/s_" up to its first dot; for
								// example ".../s_12.htm" gives 12. act=theme is reported even when
								// no MainActivity exists, in which case nothing is parsed or
								// changed.
								String[] alaArr = urlStr.split("/s_");
								if (alaArr.length > 1) {
									MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
									if (mainActivity != null) {
										int themeId = Integer.parseInt(alaArr[alaArr.length - 1].split("\\.")[0]);
										mainActivity.appointThemeAndBoard(new int[]{themeId});
									}
									mMap.put(mapKey, "theme");
									return mMap;
								}
							} else if (urlStr.contains("/f_")) {
								// Same parsing as the theme branch, with the board placed after
								// -1. For example ".../f_7.htm" calls appointThemeAndBoard with
								// {-1, 7}.
								String[] alaArr = urlStr.split("/f_");
								if (alaArr.length > 1) {
									MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
									if (mainActivity != null) {
										int boardId = Integer.parseInt(alaArr[alaArr.length - 1].split("\\.")[0]);
										mainActivity.appointThemeAndBoard(new int[]{-1, boardId});
									}
									mMap.put(mapKey, "board");
									return mMap;
								}
							} else if (urlStr.contains(quizCommentOne) || urlStr.contains(quizCommentTwo)) {
								// parseIsQuizComment returns a map only when both the topic ID and
								// the post ID are non-zero.
								Map<String, Integer> mParamsMap = new StartActivity().parseIsQuizComment(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									Intent mIntent = new Intent(mContext, CommentDetailActivity.class);
									mIntent.putExtra("topicId", mParamsMap.get("topicId"));
									mIntent.putExtra("postId", mParamsMap.get("postId"));
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "quizComment");
									return mMap;
								}
							} else if (urlStr.contains(storyCommentOne) || urlStr.contains("/c_")) {
								// Only the topic ID is passed on. A zero result gives null and
								// leads to the fallback.
								Map<String, Integer> mParamsMap = new StartActivity().parseIsStoryComment(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									Intent mIntent = new Intent(mContext, StoryCommentActivity.class);
									mIntent.putExtra("topicId", mParamsMap.get("topicId"));
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "taleComment");
									return mMap;
								}
							} else if (urlStr.contains(discussOne) || urlStr.contains(discussTwo)) {
								// The login check comes before parsing, so a logged-out user is
								// sent to login even by a link that would not parse.
								judgeLogInStatus(mContext, mMap, urlStr);
								if (mMap.containsKey(mapKey)) {
									return mMap;
								}
								Map<String, Object> mParamsMap = new StartActivity().parseIsDiscuss(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									Intent mIntent = new Intent(mContext, DiscussDetailActivity.class);
									// The casts match what parseIsDiscuss stores: a String ID,
									// plus the page and floor as boxed ints.
									mIntent.putExtra("discussId", (String)mParamsMap.get("discussId"));
									mIntent.putExtra("appointPage", (int)mParamsMap.get("appointPage"));
									mIntent.putExtra("floorId", (int)mParamsMap.get("floorId"));
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "cliqueDetail");
									return mMap;
								}
							} else if (urlStr.contains(discussInvite)) {
								// Unlike the discussion detail branch, invite links open without a
								// session check.
								Map<String, String> mParamsMap = new StartActivity().parseIsDiscussInvite(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									String inviteCode = mParamsMap.get("inviteCode");
									Intent mIntent = new Intent(mContext, DiscussInviteActivity.class);
									mIntent.putExtra("inviteCode", inviteCode);
									if (isNewTask) {
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "cliqueInvite");
									return mMap;
								}
							} else if (urlStr.contains("act=coinsReward&")) {
								// A map is returned when either the topic ID or the reply ID is
								// non-zero.
								Map<String, Integer> mParamsMap = new StartActivity().parseIsReward(urlStr);
								if (mParamsMap != null) {
									// 为空则数值非法，按照未配置处理
									Intent mIntent = new Intent(mContext, RewardActivity.class);
									mIntent.putExtra("topicId", mParamsMap.get("topicId"));
									mIntent.putExtra("postId", mParamsMap.get("postId"));
									mContext.startActivity(mIntent);
									mMap.put(mapKey, "reward");
									return mMap;
								}
							} else if (urlStr.contains("new_topic_")) {
								// 我要发帖链接
								BoardModel boardModel = null;
								// boardModel stays null when nothing follows "new_topic_". When
								// the text before the first dot is not a number, the model exists
								// with only its default board ID. Either way act=postTopic is
								// returned, even when no MainActivity exists.
								String[] boardArr = urlStr.split("new_topic_");
								if (boardArr.length > 1) {
									String[] detailArr = boardArr[1].split("\\.");
									try {
										boardModel = new BoardModel();
										boardModel.setBoardId(Integer.parseInt(detailArr[0]));
									} catch (NumberFormatException e) {
										// 版块ID解析失败时保留默认版块
									}
								}
								MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
								if (mainActivity != null) {
									mainActivity.startPostTopicActivity(boardModel, 1);
								}
								mMap.put(mapKey, "postTopic");
								return mMap;
							} else if (urlStr.contains("act=NotEnough")) {
								// 金币不足
								String title = mContext.getString(R.string.goldNotEnough);
								// Matched by a plain substring, so any link containing
								// act=NotEnough shows this dialog, whatever its parameters.
								CustomDialog mDialog = new CustomDialog(mContext, 6, title, "");
								mDialog.show();
								mMap.put(mapKey, "goldNotEnough");
								return mMap;
							} else if (urlStr.contains("act=insufficientlikedeposit&")) {
								// 点赞保证金不足
								if (mContext instanceof DetailActivity) {
									// The whole link goes to ParseJsonData.parseExchangeGole, and
									// its string result goes to the detail screen. From any other
									// context nothing happens, but the act value is still
									// returned.
									String returnStr = new ParseJsonData().parseExchangeGole(urlStr);
									((DetailActivity)mContext).detailExchangeGold(returnStr);
								}
								mMap.put(mapKey, "insufficientlikedeposit");
								return mMap;
							} else if (urlStr.contains("act=WechatPay&")) {
								// 微信支付，浏览器页与登录页不处理
								if (mContext instanceof BaseActivity) {
									// If the caller is not a BaseActivity, or is a BrowserActivity
									// or LogInActivity, this branch falls through. The link then
									// reaches the fallback when canOpenBrowse allows it.
									if (!(mContext instanceof BrowserActivity) && !(mContext instanceof LogInActivity)) {
										MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
										if (mainActivity != null) {
											// tradeId is null when the link has no trade_no, and
											// it is passed on as is.
											String tradeId = new StartActivity().parsePayTradeId(urlStr);
											mainActivity.prePayService(tradeId);
										}
										mMap.put(mapKey, "WechatPay");
										return mMap;
									}
								}
							} else if (urlStr.contains("act=wishList")) {
								// 许愿服务
								Intent mIntent = new Intent(mContext, WishActivity.class);
								// The wish list always opens with appointWishId 0, whatever
								// parameters the link carries.
								mIntent.putExtra("appointWishId", 0);
								if (isNewTask) {
									mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								mContext.startActivity(mIntent);
								mMap.put(mapKey, "wishList");
								return mMap;
							}
						}
					} catch (Exception e) {
						// 解析失败时不打开浏览器
						canOpenBrowse = false;
					}
					// Reached by every link that no branch returned for: links judgeIsLiBaUrl
					// rejected, unrecognised app links, and parses that came back empty. An
					// exception has already cleared canOpenBrowse, so bad numbers end in act=none.
					if (canOpenBrowse) {
						// "pages/" is tested on the decoded text, and the decoded URL goes to
						// openWXMiniProgram, while BrowserActivity gets the original string.
						// act=WXAPP is recorded even when no MainActivity exists.
						if (urlStr.contains("pages/")) {
							// 微信小程序
							MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
							if (mainActivity != null) {
								mainActivity.openWXMiniProgram(urlStr);
							}
							mMap.put(mapKey, "WXAPP");
						} else {
							Intent mIntent = new Intent(mContext, BrowserActivity.class);
							mIntent.putExtra("linkUrl", saveUrlStr);
							if (isNewTask) {
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							mContext.startActivity(mIntent);
							mMap.put(mapKey, "browser");
						}
						return mMap;
					} else {
						mMap.put(mapKey, "none");
						return mMap;
					}
				} else {
					mMap.put(mapKey, "none");
					return mMap;
				}
			}
			// Reached only when privacy consent is missing, so the map is still empty.
			return mMap;
		}
	}
	
	// 解析帖子链接：参数形式(act=topicPlus&...)或路径形式(..._帖子ID_页码.htm#楼层)
	private Map<String, Integer> parseIsTopic(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1950, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			int topicId = 0;
			int posterId = 0;
			int appointPage = 1;
			int floorId = 0;
			int adId = 0;
			int containGold = 0;
			// Query form: the part after "#" is the floor, and the parameters before it are
			// matched by prefix. page defaults to 1, and the other values default to 0.
			if (urlStr.contains(topicOne)) {
				String[] floorArr = urlStr.split("#");
				String params = floorArr[0];
				if (floorArr.length > 1) {
					// A non-numeric floor throws here and is not caught in this method, unlike the
					// path form below. Callers catch the exception, and startSomeOneActivity then
					// answers act=none.
					floorId = Integer.parseInt(floorArr[1]);
				}
				String[] paramsArr = params.split("&");
				for (String subStr : paramsArr) {
					if (subStr.startsWith("topic_id=")) {
						topicId = Integer.parseInt(subStr.substring(9));
					} else if (subStr.startsWith("poster_id=")) {
						posterId = Integer.parseInt(subStr.substring(10));
					} else if (subStr.startsWith("page=")) {
						appointPage = Integer.parseInt(subStr.substring(5));
					} else if (subStr.startsWith("adid=")) {
						adId = Integer.parseInt(subStr.substring(5));
					} else if (subStr.startsWith("iscoins=")) {
						containGold = Integer.parseInt(subStr.substring(8));
					}
				}
			} else {
				// 真实地址位于appUrl参数之后
				if (urlStr.contains("appUrl=")) {
					// Anything before appUrl= is dropped, so only the embedded address is parsed.
					String[] appArr = urlStr.split("appUrl=");
					if (appArr.length > 1) {
						urlStr = appArr[1];
					}
				}
				// Example: ".../t_123_2.htm#5" splits into ".../t_123_2" and "#5". This gives
				// floor 5, then topic 123 and page 2 from the underscore parts.
				String[] dotArr = urlStr.split(".htm");
				String params = dotArr[0];
				if (dotArr.length > 1) {
					String encodedFloor = dotArr[1].replace("#", "");
					try {
						floorId = Integer.parseInt(encodedFloor);
					} catch (NumberFormatException e) {
						// 楼层参数非法时保持默认值
					}
				}
				String[] linkArr = params.split("_");
				int linkArrLength = linkArr.length;
				// Needs at least three underscore parts, and the last two are the topic ID and the
				// page. A non-numeric part throws to the caller.
				if (linkArrLength > 2) {
					topicId = Integer.parseInt(linkArr[linkArrLength - 2]);
					appointPage = Integer.parseInt(linkArr[linkArrLength - 1]);
				}
			}
			// A zero topic ID means the link is not a topic, and the null result is treated by
			// callers as unconfigured.
			if (topicId != 0) {
				Map<String, Integer> mMap = new HashMap<>();
				mMap.put("topicId", topicId);
				mMap.put("posterId", posterId);
				mMap.put("appointPage", appointPage);
				mMap.put("floorId", floorId);
				mMap.put("", topicId);
				mMap.put("adId", adId);
				mMap.put("containGold", containGold);
				return mMap;
			}
			return null;
		}
	}
	
	// 解析私信链接，用户ID为0时为系统私信
	private MessageModel parseIsMsgDetail(Context context, String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{context,urlStr}, this, changeQuickRedirect, false, 1951, new Class[]{Context.class,String.class}, MessageModel.class);
		if (result.isSupported) {
			return (MessageModel)result.result;
		} else {
			// msgType 0 and userId -1 are the "not found" markers checked at the end.
			int msgType = 0;
			int userId = -1;
			String userName = "";
			if (urlStr.contains(msgOne)) {
				// The write form is always type 3. A link without uid keeps userId -1 and yields
				// null.
				msgType = 3;
				String[] msgArr = urlStr.split("&");
				for (String subStr : msgArr) {
					if (subStr.startsWith("uid=")) {
						userId = Integer.parseInt(subStr.substring(4));
					} else if (subStr.startsWith("uname=")) {
						userName = subStr.substring(6);
					}
				}
			} else if (urlStr.contains(msgTwo)) {
				String[] msgArr = urlStr.split("&");
				for (String subStr : msgArr) {
					if (subStr.startsWith("type=")) {
						msgType = Integer.parseInt(subStr.substring(5));
					} else if (subStr.startsWith("targetUid=")) {
						userId = Integer.parseInt(subStr.substring(10));
					} else if (subStr.startsWith("targetUname=")) {
						userName = subStr.substring(12);
					}
				}
				// Type 1 replaces any target in the link with user 0 and the systemMsg name.
				if (msgType == 1) {
					userId = 0;
					userName = context.getString(R.string.systemMsg);
				}
			} else {
				// 路径形式：..._用户ID.htm
				String[] msgArr = urlStr.replace(".htm", "").split("_");
				if (msgArr.length > 1) {
					userId = Integer.parseInt(msgArr[1]);
				}
				if (userId == 0) {
					msgType = 1;
					userName = context.getString(R.string.systemMsg);
				} else {
					msgType = 3;
				}
			}
			// A type found without a user, or a user found without a type, gives null.
			if (msgType != 0 && userId != -1) {
				MessageModel msgModel = new MessageModel();
				msgModel.setMsgType(msgType);
				msgModel.setUserId(userId);
				msgModel.setUserName(userName);
				return msgModel;
			}
			return null;
		}
	}
	
	// 解析个人主页链接：参数形式(act=homePage&...)或路径形式
	private MessageModel parseIsHomePage(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1952, new Class[]{String.class}, MessageModel.class);
		if (result.isSupported) {
			return (MessageModel)result.result;
		} else {
			int userId = 0;
			String userName = "";
			// Query form: avatarUserId gives the ID and poster gives the name. The last matching
			// parameter wins.
			if (urlStr.contains(homePageOne)) {
				String[] homePageArr = urlStr.split("&");
				for (int i=0; i<homePageArr.length; i++) {
					String subStr = homePageArr[i];
					if (subStr.startsWith("avatarUserId=")) {
						userId = Integer.parseInt(subStr.substring(13));
					} else if (subStr.startsWith("poster=")) {
						userName = subStr.substring(7);
					}
				}
			} else {
				// Everything after the host marker must parse as a number. ".../42" gives 42,
				// while ".../42/" fails, is caught, and leaves userId 0.
				String[] homePageArr = urlStr.split(homePageTwo);
				if (homePageArr.length > 1) {
					try {
						userId = Integer.parseInt(homePageArr[1]);
					} catch (NumberFormatException e) {
						// 用户ID非法时按未配置处理
					}
				}
			}
			// Only positive IDs produce a model. The name is empty for path links.
			if (userId > 0) {
				MessageModel msgModel = new MessageModel();
				msgModel.setUserId(userId);
				msgModel.setUserName(userName);
				return msgModel;
			}
			return null;
		}
	}
	
	// 解析谜语评论链接：参数形式(act=quizComment&...)或路径形式(..._帖子ID_回复ID_...)
	private Map<String, Integer> parseIsQuizComment(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1953, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			int topicId = 0;
			int postId = 0;
			if (urlStr.contains(quizCommentOne)) {
				String[] commentArr = urlStr.split("&");
				for (String subStr : commentArr) {
					if (subStr.startsWith("topic_id=")) {
						topicId = Integer.parseInt(subStr.substring(9));
					} else if (subStr.startsWith("post_id=")) {
						postId = Integer.parseInt(subStr.substring(8));
					}
				}
			} else {
				if (urlStr.contains("appUrl=")) {
					String[] appArr = urlStr.split("appUrl=");
					if (appArr.length > 1) {
						urlStr = appArr[1];
					}
				}
				// Example: "x/q_10_20_1.htm" splits into four parts. The third from last gives
				// topic 10 and the second from last gives post 20.
				String[] commentArr = urlStr.split("_");
				int commentArrLength = commentArr.length;
				if (commentArrLength > 3) {
					topicId = Integer.parseInt(commentArr[commentArrLength - 3]);
					postId = Integer.parseInt(commentArr[commentArrLength - 2]);
				}
			}
			// Both IDs must be non-zero. The map comes from Facebook's ImmutableMap and cannot be
			// modified by callers.
			if (topicId != 0 && postId != 0) {
				return ImmutableMap.of("topicId", topicId, "postId", postId);
			}
			return null;
		}
	}
	
	// 解析故事评论链接：参数形式(act=taleComment&...)或路径形式(..._帖子ID_...)
	private Map<String, Integer> parseIsStoryComment(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1954, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			int topicId = 0;
			if (urlStr.contains(storyCommentOne)) {
				// Reading stops at the first topic_id parameter.
				String[] commentArr = urlStr.split("&");
				for (String subStr : commentArr) {
					if (subStr.startsWith("topic_id=")) {
						topicId = Integer.parseInt(subStr.substring(9));
						break;
					}
				}
			} else {
				if (urlStr.contains("appUrl=")) {
					String[] appArr = urlStr.split("appUrl=");
					if (appArr.length > 1) {
						urlStr = appArr[1];
					}
				}
				// Example: "x/c_33_1.htm" splits into three parts, and the second from last gives
				// topic 33.
				String[] commentArr = urlStr.split("_");
				int commentArrLength = commentArr.length;
				if (commentArrLength > 2) {
					topicId = Integer.parseInt(commentArr[commentArrLength - 2]);
				}
			}
			if (topicId != 0) {
				return ImmutableMap.of("topicId", topicId);
			}
			return null;
		}
	}
	
	// 解析圈子详情链接：参数形式(act=cliqueDetail&...)或路径形式(..._圈子ID_页码.htm#楼层)
	private Map<String, Object> parseIsDiscuss(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1955, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			String discussId = "";
			int appointPage = 1;
			int floorId = 0;
			// Query form: the ID comes from token_id as text, the page from page=, and the floor
			// from the part after "#". A non-numeric floor or page throws to the caller.
			if (urlStr.contains(discussOne)) {
				String[] floorArr = urlStr.split("#");
				String params = floorArr[0];
				if (floorArr.length > 1) {
					floorId = Integer.parseInt(floorArr[1]);
				}
				String[] paramsArr = params.split("&");
				for (String subStr : paramsArr) {
					if (subStr.startsWith("token_id=")) {
						discussId = subStr.substring(9);
					} else if (subStr.startsWith("page=")) {
						appointPage = Integer.parseInt(subStr.substring(5));
					}
				}
			} else {
				if (urlStr.contains("appUrl=")) {
					String[] appArr = urlStr.split("appUrl=");
					if (appArr.length > 1) {
						urlStr = appArr[1];
					}
				}
				String[] dotArr = urlStr.split(".htm");
				String params = dotArr[0];
				if (dotArr.length > 1) {
					String encodedFloor = dotArr[1].replace("#", "");
					try {
						floorId = Integer.parseInt(encodedFloor);
					} catch (NumberFormatException e) {
						// 楼层参数非法时保持默认值
					}
				}
				// Example: "x/group_ab12_3.htm#7" gives discussion "ab12", page 3 and floor 7. The
				// ID is not checked for being numeric.
				String[] linkArr = params.split("_");
				int linkArrLength = linkArr.length;
				if (linkArrLength > 2) {
					discussId = linkArr[linkArrLength - 2];
					appointPage = Integer.parseInt(linkArr[linkArrLength - 1]);
				}
			}
			// Any non-empty ID text counts, so the page and floor keep their defaults of 1 and 0
			// when they are absent.
			if (!TextUtils.isEmpty(discussId)) {
				return ImmutableMap.of("discussId", discussId, "appointPage", appointPage, "floorId", floorId);
			}
			return null;
		}
	}
	
	// 解析圈子邀请码
	private Map<String, String> parseIsDiscussInvite(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1956, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			// Only the text after the last invite marker is used. For example
			// ".../group-invite_Ab3.htm" gives "Ab3".
			String[] strArr = urlStr.split(discussInvite);
			if (strArr.length > 1) {
				// The limit of 2 keeps everything after the first dot together. A code with no
				// following dot gives one part, and the method returns null.
				String[] lastStrArr = strArr[strArr.length -1].split("\\.", 2);
				if (lastStrArr.length > 1) {
					String inviteCode = lastStrArr[0];
					if (inviteCode.length() != 0) {
						return ImmutableMap.of("inviteCode", inviteCode);
					}
				}
			}
			return null;
		}
	}
	
	// 打开登录页面
	public static void startLogInActivity(Context mContext, Map<String, String> extraInfo) {
		if (!PatchProxy.proxy(new Object[]{mContext,extraInfo}, null, changeQuickRedirect, true, 1957, new Class[]{Context.class,Map.class}, void.class).isSupported) {
			// Login screens already open are finished first, so a new one does not stack on top of
			// an earlier one.
			finishAllLogInActivity();
			Intent mIntent = new Intent(mContext, LogInActivity.class);
			if (!(mContext instanceof Activity)) {
				// 非Activity上下文启动需添加新任务标记
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// extraInfo may be null, and then neither extra is added; judgeLogInStatus passes null
			// when the URL is null.
			if (extraInfo != null) {
				mIntent.putExtra("source", extraInfo.get("source"));
				mIntent.putExtra("firstParam", extraInfo.get("firstParam"));
			}
			mContext.startActivity(mIntent);
		}
	}
	// 打开手机验证页面
	public static void startMobileAuthActivity(Activity mContext) {
		if (!PatchProxy.proxy(new Object[]{mContext}, null, changeQuickRedirect, true, 1958, new Class[]{Activity.class}, void.class).isSupported) {
			Intent mIntent = new Intent(mContext, ChangeActivity.class);
			// viewId 2 and the mobileAuth title go to ChangeActivity as extras. The Activity
			// parameter lets the intent start without a new-task flag.
			mIntent.putExtra("viewId", 2);
			mIntent.putExtra("navTitle", mContext.getString(R.string.mobileAuth));
			mContext.startActivity(mIntent);
		}
	}
	
	// 打开MainActivity并传入推送链接
	public void startMainActivity(Context mContext, String pushUrl) {
		if (!PatchProxy.proxy(new Object[]{mContext,pushUrl}, this, changeQuickRedirect, false, 1959, new Class[]{Context.class,String.class}, void.class).isSupported) {
			Intent mainIntent = new Intent(mContext, MainActivity.class);
			mainIntent.setAction(Intent.ACTION_MAIN);
			// A push receiver's context has no task to start into.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The push link is passed as the pushUrl extra and is not parsed here.
			mainIntent.putExtra("pushUrl", pushUrl);
			mContext.startActivity(mainIntent);
		}
	}
	
	// 关闭全部LogInActivity
	private static void finishAllLogInActivity() {
		if (!PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1960, new Class[0], void.class).isSupported) {
			List<Activity> activityList = CustomApplication.getInstance().getActivities();
			// Matches are collected first and finished in a second pass over this private copy.
			// Any change finish() makes to the application's list cannot disturb the loop.
			List<Activity> temList = new ArrayList<>();
			for (Activity mActivity : activityList) {
				if (mActivity instanceof LogInActivity) {
					temList.add(mActivity);
				}
			}
			for (Activity mActivity : temList) {
				mActivity.finish();
			}
		}
	}
	
	/**
	 * 判断登录状态，未登录则进入登录页，同时向mMap写入登录标识(login)。
	 */
	private static void judgeLogInStatus(Context mContext, Map<String, Object> mMap, String urlString) {
		if (!PatchProxy.proxy(new Object[]{mContext,mMap,urlString}, null, changeQuickRedirect, true, 1961, new Class[]{Context.class,Map.class,String.class}, void.class).isSupported) {
			ConfigurationManager cManager = new ConfigurationManager(mContext);
			String sessionHash = cManager.getUserSessionHash();
			// getUserSessionHash must not return null here, and an empty hash is treated as logged
			// out. Only in that case is act=login written, which callers detect with containsKey.
			if (sessionHash.length() == 0) {
				Map<String, String> extraInfo = null;
				if  (urlString != null) {
					extraInfo = ImmutableMap.of("source", "link", "firstParam", urlString);
				}
				startLogInActivity(mContext, extraInfo);
				mMap.put(mapKey, "login");
			}
		}
	}
	
	/**
	 * Checks the clipboard for an app link. It reads the text through the activity from
	 * assignActivity(1), matches four link kinds with the same parsers, clears the clipboard, and
	 * on a successful parse shows a PasteDialog that the application keeps. Every failure,
	 * including a missing clip text, is swallowed by the catch below.
	 */
	public void judgePasteContent() {
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1962, new Class[0], void.class).isSupported) {
			try {
				CustomApplication mApplication = CustomApplication.getInstance();
				Activity topActivity = mApplication.assignActivity(1);
				if (topActivity instanceof MainActivity) {
					// While MainActivity shows its WelcomeFragment, the clipboard is left
					// untouched for a later call.
					if (topActivity.getFragmentManager().findFragmentByTag("WelcomeFragment") != null) {
						// 欢迎页展示中不处理粘贴
						return;
					}
				}
				ClipboardManager mClipboardManager = (ClipboardManager)topActivity
					.getSystemService(Activity.CLIPBOARD_SERVICE);
				if (mClipboardManager != null && mClipboardManager.hasPrimaryClip()) {
					// Only the first clip item is read. A clip without text makes getText() null,
					// and the resulting exception ends in the catch below.
					String mContent = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
					Tools mTools = new Tools();
					// Unlike startSomeOneActivity, the clipboard text is not URL-decoded before
					// matching.
					if (mTools.judgeIsLiBaUrl(mContent)) {
						// viewType is 1 for a topic, 2 for a quiz comment, 3 for a discussion and
						// 4 for an invite, and stays 0 when nothing matched. It goes to
						// PasteDialog together with the parsed map.
						Integer viewType = 0;
						Map dataMap = null;
						if (mContent.contains(topicOne) || mContent.contains(topicTwo)
								|| mContent.contains(topicThree)) {
							viewType = 1;
							dataMap = parseIsTopic(mContent);
						} else if (mContent.contains(quizCommentOne) || mContent.contains(quizCommentTwo)) {
							viewType = 2;
							dataMap = parseIsQuizComment(mContent);
						} else if (mContent.contains(discussOne) || mContent.contains(discussTwo)) {
							viewType = 3;
							// Discussion links need a session. Without one, login opens with
							// source "paste" and dataMap stays null, so no dialog appears, but the
							// clipboard is still cleared.
							ConfigurationManager cManager = new ConfigurationManager(mApplication);
							String sessionHash = cManager.getUserSessionHash();
							if (sessionHash.length() == 0) {
								Map<String, String> extraInfo = ImmutableMap.of("source", "paste", "firstParam", mContent);
								startLogInActivity(mApplication, extraInfo);
							} else {
								dataMap = parseIsDiscuss(mContent);
							}
						} else if (mContent.contains(discussInvite)) {
							viewType = 4;
							dataMap = parseIsDiscussInvite(mContent);
						}
						if (viewType != 0) {
							// The clipboard is cleared as soon as a kind is recognised, even when
							// the parse failed, so the same link does not prompt again.
							ClipData mClipData = ClipData.newPlainText("libaApp", "");
							mClipboardManager.setPrimaryClip(mClipData);
							if (dataMap != null) {
								PasteDialog mDialog = new PasteDialog(topActivity, viewType, dataMap);
								mDialog.pasteService();
								// The application keeps the dialog after pasteService() has been
								// called on it.
								mApplication.setPasteDialog(mDialog);
							}
						}
					}
				}
			} catch (Exception e) {
				// 剪贴板读取失败时忽略
			}
		}
	}
	
	// 打开圈子详情页
	public void startDiscussDetailActivity(String discussId, int appointPage, int floorId) {
		if (!PatchProxy.proxy(new Object[]{discussId,new Integer(appointPage),new Integer(floorId)}, this, changeQuickRedirect, false, 1963, new Class[]{String.class,int.class,int.class}, void.class).isSupported) {
			// Starts from the activity returned by assignActivity(1), so no new-task flag is
			// needed. The caller passes values that are already parsed.
			CustomApplication mApplication = CustomApplication.getInstance();
			Activity topActivity = mApplication.assignActivity(1);
			Intent mIntent = new Intent(topActivity, DiscussDetailActivity.class);
			mIntent.putExtra("discussId", discussId);
			mIntent.putExtra("appointPage", appointPage);
			mIntent.putExtra("floorId", floorId);
			topActivity.startActivity(mIntent);
		}
	}
	
	// 是否为打赏链接
	private Map<String, Integer> parseIsReward(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1964, new Class[]{String.class}, Map.class);
		if (result.isSupported) {
			return (Map)result.result;
		} else {
			int topicId = 0;
			int postId = 0;
			// act=coinsReward&page=topic_detail&topic_id=...&reply_id=...
			String[] urlArr = urlStr.split("&");
			for (String subStr : urlArr) {
				if (subStr.startsWith("topic_id=")) {
					topicId = Integer.parseInt(subStr.substring(9));
				} else if (subStr.startsWith("reply_id=")) {
					postId = Integer.parseInt(subStr.substring(9));
				}
			}
			// Either ID alone is enough, and reply_id is returned as postId. For example,
			// topic_id=5 with no reply_id gives topicId 5 and postId 0.
			if (topicId != 0 || postId != 0) {
				return ImmutableMap.of("topicId", topicId, "postId", postId);
			}
			return null;
		}
	}
	
	// 解析微信支付订单号
	private String parsePayTradeId(String urlStr) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{urlStr}, this, changeQuickRedirect, false, 1965, new Class[]{String.class}, String.class);
		if (result.isSupported) {
			return (String)result.result;
		} else {
			String tradeId = null;
			// act=WechatPay&trade_no=...
			String[] urlArr = urlStr.split("&");
			// The first trade_no wins, and its value is taken as is with no further check.
			for (String subStr : urlArr) {
				if (subStr.startsWith("trade_no=")) {
					tradeId = subStr.substring(9);
					break;
				}
			}
			return tradeId;
		}
	}
	
	/**
	 * Not assigned anywhere in this class. Each method hands it to PatchProxy.proxy, whose
	 * isSupported result decides whether that method's own body runs.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
}
