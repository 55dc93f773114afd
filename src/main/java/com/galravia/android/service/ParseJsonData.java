/*
 * Converts the server's JSON responses, plus a few "key=value&key=value" strings, into the app's
 * models, maps and lists. A typical method takes one response object, reads its "data" member as
 * an object or an array with org.json opt getters, and fills a model or map from it. Those getters
 * fall back to 0, "" or false for missing fields, so zero ids and empty names are treated as
 * "absent" throughout: incomplete records are dropped, or the method returns null or an empty
 * container. The class keeps no fields, so instance methods work on any fresh ParseJsonData
 * (parseTagGroup relies on this). parseLogIn also writes the parsed session through
 * ConfigurationManager, and several methods need a Context only for resources.
 */
package com.galravia.android.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.appupdate.UpdateAppBean;
import com.galravia.android.model.AdModel;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.DiscussModel;
import com.galravia.android.model.EditModel;
import com.galravia.android.model.TagModel;
import com.galravia.android.model.TalkModel;
import com.galravia.android.model.TopicModel;
import com.galravia.android.model.UserModel;
import com.galravia.android.model.WishModel;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Json数据
 */

public class ParseJsonData {
    /**
     * Success means the top-level "code" reads as 1; optInt also accepts the string "1". A null
     * object, a missing code or a non-numeric code all give 0 and so false.
     */
    public static boolean parseResultCode(JSONObject jsonObject) {
        int resultCode = jsonObject != null ? jsonObject.optInt("code") : 0;
        return resultCode == 1;
    }

    /**
     * Reads a "sessionhash=…&username=…&userId=…" string, decodes the whole string once, then
     * splits it on '&'. The three values are stored in that order as the user info, and true is
     * returned only when all three were non-empty. If a key appears twice, the later value wins.
     */
    public static boolean parseLogIn(String loginStr, Activity activity) {
        String sessionHash, username, userId;
        sessionHash = username = userId = "";
        // Decoding happens before the split, so each part is compared against the plain key
        // prefixes below.
        String sourceStr = URLDecoder.decode(loginStr);
        try {
            String arr[] = sourceStr.split("&");
            for (String str : arr) {
                if (str.startsWith("sessionhash=")) {
                    // The substring offsets are the prefix lengths: "sessionhash=" is 12
                    // characters, "username=" is 9 and "userId=" is 7. For example, "userId=42"
                    // gives "42".
                    sessionHash = str.substring(12);
                } else if (str.startsWith("username=")) {
                    username = str.substring(9);
                } else if (str.startsWith("userId=")) {
                    userId = str.substring(7);
                }
            }
            // A missing or empty value rejects the whole login, and nothing is written to
            // ConfigurationManager.
            if (sessionHash.isEmpty() || username.isEmpty() || userId.isEmpty()) {
                return false;
            }
            String[] userInfo = {sessionHash, username, userId};
            ConfigurationManager configurationManager = new ConfigurationManager(activity);
            configurationManager.setUserInfo(userInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always returns a map, which is empty when "data" is not an object. Every value is stored as
     * a String, so numbers are converted here and a missing count becomes "0".
     */
    public static Map<String, String> parseUserInfo(JSONObject jsonObject) {
        Map<String, String> userInfo = new HashMap<>();
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String avatarUrl = data.optString("avatar_path");
            userInfo.put("avatarUrl", avatarUrl);
            String temp = data.optString("gender");
            // The server's "U" gender becomes "", so callers see one empty value for an unknown
            // gender.
            String gender = temp.equals("U") ? "" : temp;//U代表未知
            userInfo.put("sex", gender);
            userInfo.put("attention_num", String.valueOf(data.optInt("attention_num")));
            // The server's "score" is exposed under the key "grade".
            userInfo.put("grade", String.valueOf(data.optInt("score")));
            String hasPsd = data.optString("hasPassword");
            // A missing hasPassword is taken as "1" (has a password), so callers do not prompt to
            // set one when the field is absent.
            if (hasPsd.length() == 0) {
                hasPsd = "1";//1代表有密码
            }
            userInfo.put("hasPsd", hasPsd);
            String mobileAuthed = data.optString("mobileAuthed");
            // A missing mobileAuthed defaults to "0", meaning not bound.
            if (mobileAuthed.length() == 0) {
                mobileAuthed = "0";//0代表未绑定
            }
            userInfo.put("mobileAuthed", mobileAuthed);

        }
        return userInfo;
    }

    /**
     * Returns the non-empty "name" from "data", or null when it is missing or empty.
     */
    public String parseUserName(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String userName = data.optString("name");
            if (!userName.isEmpty()) {
                return userName;
            }
        }
        return null;
    }

    /**
     * Builds exactly three rows in a fixed order: "WEIBO", "QQ", then "WEIXIN". Each row always
     * has an icon resource and a label. "openId" and "userName" are added only when that account
     * has a non-empty openId, so callers tell a bound account from an unbound one by whether
     * "openId" is present.
     */
    public static List<Map<String, Object>> parseBindingInfo(Context context, JSONObject jsonObject) {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        Map<String, Object> map = new HashMap<>();
        map.put("image", R.mipmap.bound_weibo);
        map.put("name", context.getString(R.string.bind_weibo));
        JSONObject jsonObjectItem = data.optJSONObject("WEIBO");
        if (jsonObjectItem != null) {
            String openId = jsonObjectItem.optString("openId");
            if (!TextUtils.isEmpty(openId)) {
                map.put("openId", openId);
                String userName = jsonObjectItem.optString("openIdUserName");
                map.put("userName", userName);
            }
        }
        list.add(map);
        // A new map is created for each row; reusing the previous one would make all three list
        // entries the same object.
        map = new HashMap<>();
        map.put("image", R.mipmap.bound_qq);
        map.put("name", context.getString(R.string.bind_qq));
        jsonObjectItem = data.optJSONObject("QQ");
        if (jsonObjectItem != null) {
            String openId = jsonObjectItem.optString("openId");
            if (!TextUtils.isEmpty(openId)) {
                map.put("openId", openId);
                String userName = jsonObjectItem.optString("openIdUserName");
                map.put("userName", userName);
            }
        }
        list.add(map);
        map = new HashMap<>();
        map.put("image", R.mipmap.bound_wx);
        map.put("name", context.getString(R.string.bind_wx));
        jsonObjectItem = data.optJSONObject("WEIXIN");
        if (jsonObjectItem != null) {
            String openId = jsonObjectItem.optString("openId");
            if (!TextUtils.isEmpty(openId)) {
                map.put("openId", openId);
                String userName = jsonObjectItem.optString("openIdUserName");
                map.put("userName", userName);
            }
        }
        list.add(map);
        return list;
    }

    /**
     * Result of binding one account. Returns a map with "openId" and "userName" only when openId
     * is non-empty; userName may be "". Otherwise returns null.
     */
    @Nullable
    public static Map<String, String> parseAddBinding(JSONObject jsonObject) {
        Map<String, String> map;
        JSONObject data;
        data = jsonObject.optJSONObject("data");
        if (data != null) {
            String openId = data.optString("openId");
            String userName = data.optString("openIdUserName");
            if (!TextUtils.isEmpty(openId)) {
                map = new HashMap<>();
                map.put("openId", openId);
                map.put("userName", userName);
                return map;
            }
        }
        return null;
    }

    /**
     * Builds the board list in three parts. First a fixed home entry (type 1, act "recommend"),
     * then the server's boards, then one type-2 entry per item of the themeNames string array. If
     * "data" is not an array the result is completely empty, and the resource themes are not added
     * either.
     */
    public static List<BoardModel> parseDefaultData(Context context, JSONObject jsonObject) {
        List<BoardModel> boardList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            BoardModel boardModel = new BoardModel();
            boardModel.setBoardType(1);
            boardModel.setThemeId(0);
            boardModel.setBoardId(0);
            boardModel.setBoardName("我的首页");
            boardModel.setBoardAct("recommend");
            boardList.add(boardModel);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                int boardType = jsonObjectItem.optInt("forumType");
                String boardName = jsonObjectItem.optString("product_name");
                // Entries need a non-zero forumType and a name. Type 1 entries are links and need
                // a productUrl. Other types need both a category id and a product id, and they get
                // an empty act.
                if (boardType != 0 && !TextUtils.isEmpty(boardName)) {
                    BoardModel mBoardModel = new BoardModel();
                    mBoardModel.setBoardType(boardType);
                    mBoardModel.setBoardName(boardName);
                    if (mBoardModel.getBoardType() == 1) {
                        String boardAct = jsonObjectItem.optString("productUrl");
                        if (boardAct.length() != 0) {
                            mBoardModel.setThemeId(0);
                            mBoardModel.setBoardId(0);
                            mBoardModel.setBoardAct(boardAct);
                            boardList.add(mBoardModel);
                        }
                    } else {
                        int themeId = jsonObjectItem.optInt("category_id");
                        int boardId = jsonObjectItem.optInt("product_id");
                        if (themeId != 0 && boardId != 0) {
                            mBoardModel.setThemeId(themeId);
                            mBoardModel.setBoardId(boardId);
                            mBoardModel.setBoardAct("");
                            boardList.add(mBoardModel);
                        }
                    }
                }
            }

            // Each resource item must have the form "<int>#<name>". For example, "5#Name" gives
            // themeId 5 and board name "Name". An item without '#' or without a leading integer
            // throws here.
            String[] allThemeArr = context.getResources().getStringArray(R.array.themeNames);
            for (int i = 0; i < allThemeArr.length; i++) {
                String theme = allThemeArr[i];
                String[] themeArr = theme.split("#");
                int themeId = Integer.parseInt(themeArr[0]);
                // The theme with id 17 is left out of the list.
                if (themeId == 17) {
                    continue;
                }
                BoardModel mBoardModel = new BoardModel();
                mBoardModel.setBoardType(2);
                mBoardModel.setThemeId(themeId);
                mBoardModel.setBoardId(0);
                mBoardModel.setBoardName(themeArr[1]);
                boardList.add(mBoardModel);
            }
        }
        return boardList;
    }

    /**
     * The list starts with a synthetic "全部" entry with boardId 0 for the given theme, followed by
     * each server board that has a non-zero product_id and a name. All entries are type 2 and
     * carry the caller's themeId. The list is empty if "data" is not an array.
     */
    public static List<BoardModel> parseBoardOfThemeData(JSONObject jsonObject, int themeId) {
        List<BoardModel> boardList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            BoardModel boardModel = new BoardModel();
            boardModel.setBoardType(2);
            boardModel.setThemeId(themeId);
            boardModel.setBoardId(0);
            boardModel.setBoardName("全部");
            boardList.add(boardModel);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                int boardId = jsonObjectItem.optInt("product_id");
                String boardName = jsonObjectItem.optString("product_name");
                if (boardId != 0 && !TextUtils.isEmpty(boardName)) {
                    BoardModel mBoardModel = new BoardModel();
                    mBoardModel.setBoardType(2);
                    mBoardModel.setThemeId(themeId);
                    mBoardModel.setBoardId(boardId);
                    mBoardModel.setBoardName(boardName);
                    boardList.add(mBoardModel);
                }
            }
        }
        return boardList;
    }

    /**
     * Reads the array nested at data.data. Each forum entry with an id, a forum name, a group
     * "name" and a "tagInfo" array becomes one map with "tagGroupName" and "tagGroupList". A group
     * is kept even when none of its tags pass the id and name check, so its list can be empty.
     */
    public List<Map> parseTag(JSONObject jsonObject) {
        List<Map> list = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                    int boardId = jsonObjectItem.optInt("forum_id");
                    String boardName = jsonObjectItem.optString("forum_name");
                    if (boardId != 0 && boardName.length() != 0) {
                        String tagGroupName = jsonObjectItem.optString("name");
                        JSONArray jsonArrayItem = jsonObjectItem.optJSONArray("tagInfo");
                        if (tagGroupName.length() != 0 && jsonArrayItem != null) {
                            Map<String, Object> tagGroupMap = new HashMap<>();
                            tagGroupMap.put("tagGroupName", tagGroupName);
                            List<TagModel> tagList = new ArrayList<>();
                            for (int j = 0; j < jsonArrayItem.length(); j++) {
                                JSONObject json = jsonArrayItem.optJSONObject(j);
                                int tagId = json.optInt("tag_id");
                                String tagName = json.optString("name");
                                // optBoolean reads only a JSON true or the text "true" as
                                // attended; 1 or "1" gives false.
                                boolean isAttention = json.optBoolean("status");
                                if (tagId != 0 && tagName.length() != 0) {
                                    TagModel tagModel = new TagModel();
                                    tagModel.setBoardId(boardId);
                                    tagModel.setBoardName(boardName);
                                    tagModel.setTagId(tagId);
                                    tagModel.setTagName(tagName);
                                    tagModel.setAttention(isAttention);
                                    tagList.add(tagModel);
                                }
                            }
                            tagGroupMap.put("tagGroupList", tagList);
                            list.add(tagGroupMap);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * The groups of parseTag split into two lists that line up by index: "groupName" holds the
     * group names, "itemsName" each group's tag list.
     */
    public static Map<String, List> parseTagGroup(JSONObject jsonObject) {
        List<String> groupName = new ArrayList<>();
        List<List> itemsName = new ArrayList<>();
        // parseTag is an instance method, so this static method creates a throwaway instance to
        // reuse it. The two output lists are filled in the same loop, which keeps them aligned by
        // index.
        for (Map tagGroupMap : new ParseJsonData().parseTag(jsonObject)) {
            groupName.add((String) tagGroupMap.get("tagGroupName"));
            itemsName.add((List) tagGroupMap.get("tagGroupList"));
        }
        Map<String, List> map = new HashMap<>();
        map.put("groupName", groupName);
        map.put("itemsName", itemsName);
        return map;
    }

    /**
     * Each theme with a non-zero category_id and a name becomes a map of "themeId" (Integer),
     * "themeName" and "boardList". The board models here get only theme id, board id and name;
     * boardType is not set. A theme without a "products" array still appears, with an empty board
     * list.
     */
    public static ArrayList<Map> parseTheme(JSONObject jsonObject) {
        ArrayList<Map> list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                int themeId = jsonObjectItem.optInt("category_id");
                String themeName = jsonObjectItem.optString("category_name");
                if (themeId != 0 && themeName.length() != 0) {
                    Map<String, Object> themeMap = new HashMap<>();
                    themeMap.put("themeId", themeId);
                    themeMap.put("themeName", themeName);
                    JSONArray jsonArrayItem = jsonObjectItem.optJSONArray("products");
                    List<BoardModel> boardList = new ArrayList<>();
                    if (jsonArrayItem != null) {
                        for (int j = 0; j < jsonArrayItem.length(); j++) {
                            JSONObject jsonObject2 = jsonArrayItem.optJSONObject(j);
                            int boardId = jsonObject2.optInt("product_id");
                            String boardName = jsonObject2.optString("product_name");
                            if (boardId != 0 && boardName.length() != 0) {
                                BoardModel boardModel = new BoardModel();
                                boardModel.setThemeId(themeId);
                                boardModel.setBoardId(boardId);
                                boardModel.setBoardName(boardName);
                                boardList.add(boardModel);
                            }
                        }
                    }
                    themeMap.put("boardList", boardList);
                    list.add(themeMap);
                }
            }
        }
        return list;
    }

    /**
     * Returns 0 when "data" or category_id is missing, so 0 also means "no theme".
     */
    public int parseThemeId(JSONObject jsonObject) {
        int themeId = 0;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            themeId = data.optInt("category_id");
        }
        return themeId;
    }

    /**
     * Returns null unless topic_id, title, forum_id and poster_id are all present. For the types
     * that use pages, a page total is required too. The rest of the model filled in depends on the
     * normalized topic type.
     */
    @Nullable
    public static TopicModel parseTopicInfo(JSONObject jsonObject, boolean isSpecial) {
        TopicModel topicModel;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            int topicType = data.optInt("new_topic_type");
            // A type of 0 (missing) or above 5 is treated as type 1; for example, 7 becomes 1.
            if (topicType == 0 || topicType > 5) {
                topicType = 1;
            }
            topicModel = new TopicModel();
            topicModel.setTopicType(topicType);
            int topicId = data.optInt("topic_id");
            String topicTitle = data.optString("title", "");
            if (topicId != 0 && topicTitle.length() != 0) {
                topicModel.setTopicId(topicId);
                topicModel.setTopicTitle(topicTitle);
                String topicContent = data.optString("content", "");
                if (topicContent.length() == 0) {
                    // An empty content is replaced by a fixed share text, so the share description
                    // is never blank.
                    topicContent = "分享一个帖子，快来围观。";
                }
                topicModel.setTopicContent(topicContent);
                topicModel.setShareImgUrl(data.optString("share_pic", ""));
                int boardId = data.optInt("forum_id");
                int posterId = data.optInt("poster_id");
                if (boardId != 0 && posterId != 0) {
                    topicModel.setBoardId(boardId);
                    topicModel.setPosterId(posterId);
                    int collectedNum = data.optInt("favorite_topic_num");
                    topicModel.setCollectedNum(collectedNum);
                    // Type 2 reads a reply id and type 3 reads a comment count. Any other type
                    // goes to the paged branch below.
                    if (topicType == 2) {
                        int postId = data.optInt("reply_id");
                        topicModel.setPostId(postId);
                    } else if (topicType == 3) {
                        int tagNum = data.optInt("tale_comment_num");
                        topicModel.setCommentNum(tagNum);
                    } else {
                        // isSpecial decides which total is the page count: "page_total" when true,
                        // "poster_total" when false. A zero count makes the whole topic null.
                        String key = "page_total";
                        if (!isSpecial) {
                            key = "poster_total";
                        }
                        int pageTotal = data.optInt(key);
                        if (pageTotal == 0) {
                            return null;
                        }
                        topicModel.setCountPage(pageTotal);
                        String accessRule = data.optString("accessRule");
                        int status = 1;//正常状态
                        // accessRule maps to status 1 (normal), 2 ("READ_ONLY") or 3 ("CLOSED").
                        // Any other value stays 1.
                        if (accessRule.equals("READ_ONLY")) {
                            status = 2;//只读
                        } else if (accessRule.equals("CLOSED")) {
                            status = 3;//关闭
                        }
                        topicModel.setStatus(status);
                        if (topicType == 1) {
                            boolean flag = data.optBoolean("referStatus");
                            topicModel.setRootStatus(flag);
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return topicModel;
    }

    /**
     * Prefills the editor from "data"; returns null when "data" is not an object. boardType 3 with
     * editType 2 reads "part_title" instead of "title". boardType 3 with editType 1 takes a single
     * "tale_pic" and a permission from "tale_type". Every other combination takes the "picUrl"
     * list and the first "videoId".
     */
    public static EditModel parseEditInfo(JSONObject jsonObject, int boardType, int editType) {
        EditModel editModel;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            editModel = new EditModel();
            String title;
            if (boardType == 3 && editType == 2)
                title = "part_title";
            else
                title = "title";
            String editTitle = data.optString(title);
            editModel.setEditTitle(editTitle);

            String editContent = data.optString("content");
            editModel.setEditContent(editContent);

            if (boardType == 3 && editType == 1) {
                List<String> mList = new ArrayList<>();
                String mUrl = data.optString("tale_pic");
                if (!TextUtils.isEmpty(mUrl)) mList.add(mUrl);
                editModel.setEditImgList(mList);

                int editPermission = data.optInt("tale_type");
                editModel.setEditPermission(editPermission);
            } else {
                JSONArray picArray = data.optJSONArray("picUrl");
                List<String> mList = new ArrayList<>();
                if (picArray != null) {
                    // Only the first five positions of picUrl are looked at, and empty entries
                    // among them are skipped without being replaced. For example, seven entries
                    // with the second one empty yield four URLs.
                    int length = Math.min(picArray.length(), 5);
                    for (int i = 0; i < length; i++) {
                        String mUrl = picArray.optString(i);
                        if (!TextUtils.isEmpty(mUrl)) {
                            mList.add(mUrl);
                        }
                    }
                }
                editModel.setEditImgList(mList);
                String videoId = "";
                JSONArray jsonArray = data.optJSONArray("videoId");
                // Only the first element of the videoId array is used; the video id is "" when the
                // array is missing or empty.
                if (jsonArray != null && jsonArray.length() > 0) {
                    videoId = jsonArray.optString(0);
                }
                editModel.setEditVideoId(videoId);
            }
        } else {
            return null;
        }
        return editModel;
    }

    /**
     * Returns the non-empty access_token from "data", or null.
     */
    public String parseVideoStatusData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String access_token = data.optString("access_token");
            if (!access_token.isEmpty()) {
                return access_token;
            }
        }
        return null;
    }

    //用户发帖成功返回的帖子ID
    public static int parsePostTopicSuccess(JSONObject jsonObject) {
        // A result of 0 doubles as "no topic id returned".
        int topicId = 0;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            topicId = data.optInt("topic_id");
        }
        return topicId;
    }

    //回帖成功后
    public static int parseReplyTopicSuccess(JSONObject jsonObject) {
        // A result of 0 doubles as "no post id returned".
        int postId = 0;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            postId = data.optInt("post_id");
        }
        return postId;
    }

    /**
     * Returns null unless forum_id and poster_id are both non-zero; otherwise returns a map whose
     * values are all Strings, including ids and flags. The title, content and poster name may be
     * "".
     */
    public static Map<String, String> parseCommentInfo(JSONObject jsonObject) {
        Map<String, String> map;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String title = data.optString("title");
            int boardId = data.optInt("forum_id");
            int posterId = data.optInt("poster_id");
            String content = data.optString("content");
            String posterName = data.optString("poster");
            // The acclaim flag is true only when the value reads as the text "1", so 1 and "1"
            // both give "true" and a boolean true gives "false".
            boolean isAcclaim = data.optString("acclaim_status").equals("1");
            // The "0" fallback applies only when acclaim_num is absent; a present value is passed
            // through as text.
            String acclaimNum = data.optString("acclaim_num", "0");
            if (boardId != 0 && posterId != 0) {
                map = new HashMap<>();
                map.put("title", title);
                map.put("boardId", String.valueOf(boardId));
                map.put("posterId", String.valueOf(posterId));
                map.put("content", content);
                map.put("posterName", posterName);
                map.put("isAcclaim", String.valueOf(isAcclaim));
                map.put("acclaimNum", acclaimNum);
                return map;
            }
        }
        return null;
    }

    /**
     * The unread total; 0 when "data" or "total" is missing.
     */
    public static int parseMessageCount(JSONObject jsonObject) {
        int unReadNum = 0;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            unReadNum = data.optInt("total");
        }
        return unReadNum;
    }

    /**
     * Returns null only when "data" is missing. A missing content gives "".
     */
    public static String parseSendMessage(JSONObject jsonObject) {
        String msgContent = null;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            msgContent = data.optString("content");
        }
        return msgContent;
    }

    /**
     * Builds one row per reminder setting that the server sent, in a fixed order: collect (2),
     * reply (3), quote (1), attention (4), invite (6), acclaim (5), discuss (7). The number in
     * brackets is the remindType each row carries. remindStatus is true only when the value is 1.
     */
    public static List<Map> parseRemind(Context context, JSONObject jsonObject) {
        List<Map> notify = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // -1 is the fallback for an absent or non-numeric field, so such a setting gets no row
            // at all; an explicit -1 from the server is skipped the same way.
            int collectRemind = data.optInt("favorite_status", -1);
            if (collectRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.collectRemind));
                map.put("remindType", 2);
                map.put("remindStatus", collectRemind == 1);
                notify.add(map);
            }
            int replyRemind = data.optInt("reply_status", -1);
            if (replyRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.replyRemind));
                map.put("remindType", 3);
                map.put("remindStatus", replyRemind == 1);
                notify.add(map);
            }
            int quoteRemind = data.optInt("quote_status", -1);
            if (quoteRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getResources().getString(R.string.quoteRemind));
                map.put("remindType", 1);
                map.put("remindStatus", quoteRemind == 1);
                notify.add(map);
            }
            int attentionRemind = data.optInt("attention_status", -1);
            if (attentionRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.attentionRemind));
                map.put("remindType", 4);
                map.put("remindStatus", attentionRemind == 1);
                notify.add(map);
            }
            int inviteRemind = data.optInt("invite_status", -1);
            if (inviteRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.inviteRemind));
                map.put("remindType", 6);
                map.put("remindStatus", inviteRemind == 1);
                notify.add(map);
            }
            int acclaimRemind = data.optInt("acclaim_status", -1);
            if (acclaimRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.acclaimRemind));
                map.put("remindType", 5);
                map.put("remindStatus", acclaimRemind == 1);
                notify.add(map);
            }
            int discussRemind = data.optInt("clique_status", -1);
            if (discussRemind != -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("remindName", context.getString(R.string.discussRemind));
                map.put("remindType", 7);
                map.put("remindStatus", discussRemind == 1);
                notify.add(map);
            }
        }
        return notify;
    }

    /**
     * The reminder unread count from "num", with 0 when it is absent.
     */
    public static int parseRemindUnReadNum(JSONObject jsonObject) {
        int unReadNum = 0;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            unReadNum = data.optInt("num");
        }
        return unReadNum;
    }

    /**
     * Always returns a bean. If the response code is not 1, or if anything throws (unparsable
     * JSON, a missing "data", a non-numeric status or version), the bean comes back only as far as
     * it was filled, so it may have no update flag set.
     */
    public static UpdateAppBean parseAppInfo(Activity activity, String jsonString, String path) {
        UpdateAppBean updateAppBean = new UpdateAppBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (parseResultCode(jsonObject)) {
                JSONObject data = jsonObject.optJSONObject("data");
                // status is read as text and parsed, so a missing status makes parseInt throw, and
                // that is handled by the catch below.
                int status = Integer.parseInt(data.optString("status"));
                if (status == 3) {//status 3代表无升级
                    updateAppBean.setUpdate("No");

                } else {
                    boolean constraint = false;//更新方式
                    // A forced update needs both status 1 and a MainActivity caller; other
                    // activities always get an optional update.
                    if (status == 1 && activity instanceof MainActivity) {
                        constraint = true;//强制更新
                    }

                    int minVersion = data.optInt("minSdkVersion");//获取升级的SDK最小版本
                    // A missing minSdkVersion (0), or one above the device's API level, means no
                    // update is offered.
                    if (minVersion == 0 || minVersion > Build.VERSION.SDK_INT) {
                        updateAppBean.setUpdate("No");

                    } else {
                        String appName = activity.getResources().getString(R.string.app_name);
                        String oldVersionStr = SystemConfiguration.getAppVersionName(activity);
                        // Versions are compared as integers after the dots are removed. For
                        // example, installed "2.3.1" becomes 231 and server "2.4.0" becomes 240,
                        // so 231 < 240 gives "Yes".
                        int oldVersion = Integer.parseInt(oldVersionStr.replace(".", ""));
                        String newVersionStr = data.optString("app_version");
                        newVersionStr = newVersionStr.replace(".", "");
                        String newMd5 = data.optString("hash");
                        int newVersion = Integer.parseInt(newVersionStr);
                        String update = oldVersion < newVersion ? "Yes" : "No";
                        // The builder-style setters are filled only on this path. The new-version
                        // field gets the app's name, and the target path is the caller's path.
                        updateAppBean.setUpdate(update)
                                .setNewVersion(appName)
                                .setApkFileUrl(data.optString("apk_url"))
                                .setUpdateLog(data.optString("version_info"))
                                .setNewMd5(newMd5)
                                .setConstraint(constraint)
                                .setTargetPath(path);
                    }
                }
            }
            return updateAppBean;
        } catch (Exception e) {
            return updateAppBean;
        }

    }

    /**
     * Returns "" for a null object or a missing thumbnail. The text "null" is also treated as
     * absent, because org.json returns a JSON null as the string "null".
     */
    public String parseVideoThumbnail(JSONObject jsonObject) {
        String thumbnail = "";
        if (jsonObject != null) {
            String str = jsonObject.optString("thumbnail");
            if (!(str == null || str.equals("null"))) {
                thumbnail = str;
            }
        }
        return thumbnail;
    }

    /**
     * Only the last element of the "data" array is read. The map gets name, md5 and url only when
     * the code is 1 and all three are non-empty; otherwise it stays empty.
     */
    public Map<String, String> parsePatchInfo(JSONObject jsonObject) {
        Map<String, String> mMap = new HashMap<>();
        if (parseResultCode(jsonObject)) {
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                int length = dataArray.length();
                JSONObject data = dataArray.optJSONObject(length - 1);
                String patchName = data.optString("patchName");
                String patchMd5 = data.optString("patchMd5");
                String patchUrl = data.optString("patchUrl");
                if (!patchName.isEmpty() && !patchMd5.isEmpty() && !patchUrl.isEmpty()) {
                    mMap.put("patchName", patchName);
                    mMap.put("patchMd5", patchMd5);
                    mMap.put("patchUrl", patchUrl);
                }
            }
        }
        return mMap;
    }

    /**
     * Returns an immutable map of "mTitle" and "mContent" when the title is non-empty; the content
     * may be "". Otherwise returns null.
     */
    public Map<String, String> parsePastContentData(JSONObject jsonObject) {
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if (jsonObject1 != null) {
            String mTitle = jsonObject1.optString("title");
            String mContent = jsonObject1.optString("content");
            if (!TextUtils.isEmpty(mTitle) && mContent != null) {
                return ImmutableMap.of("mTitle", mTitle, "mContent", mContent);
            }
        }
        return null;
    }

    /**
     * Builds the chapter list: one immutable map per entry with a non-zero reply_id. Returns null
     * when "data" is not an array, and an empty list when no entry qualifies.
     */
    public List<Map<String, Object>> parseParagraphData(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                int replyId = jsonObjectItem.optInt("reply_id");
                if (replyId != 0) {
                    StringBuilder builder = new StringBuilder();
                    // Numbers come from the array position, padded to two digits for the first
                    // nine. Positions 0 and 9 give "01/" and "10/". A skipped entry therefore
                    // leaves a gap in the numbering.
                    if (i < 9) builder.append("0");
                    builder.append(i + 1).append("/");
                    // "length" records the size of the "NN/" prefix before the three spaces, such
                    // as 3 for "01/" and 4 for "100/", so callers can style just the number.
                    int mLength = builder.length();
                    builder.append("   ");
                    String mTitle = jsonObjectItem.optString("part_title");
                    builder.append(mTitle);
                    String str = builder.toString();
                    Map<String, Object> mMap = ImmutableMap.of("title", str, "replyId", replyId, "length", mLength);
                    list.add(mMap);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * The last chapter's target: returns null unless topic_id, forum_id and short_title are all
     * present. The short title is used as the topic title.
     */
    public TopicModel parseLastParagraphData(JSONObject jsonObject) {
        TopicModel topicModel;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            int topicId = data.optInt("topic_id");
            int forumId = data.optInt("forum_id");
            String topicTitle = data.optString("short_title");
            if (topicId != 0 && forumId != 0 && topicTitle.length() != 0) {
                topicModel = new TopicModel();
                topicModel.setTopicId(topicId);
                topicModel.setTopicTitle(topicTitle);
                topicModel.setBoardId(forumId);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return topicModel;
    }

    /**
     * Returns null unless topic_id, forum_id, poster_id and page_total are all non-zero. post_id
     * is copied even when it is 0. The title may be "".
     */
    public DiscussModel parseDiscussInfo(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            int topicId = data.optInt("topic_id");
            String discussTitle = data.optString("title");
            if (topicId != 0) {
                DiscussModel discussModel = new DiscussModel();
                discussModel.setTopicId(topicId);
                discussModel.setDiscussTitle(discussTitle);
                int boardId = data.optInt("forum_id");
                int posterId = data.optInt("poster_id");
                int countPage = data.optInt("page_total");
                if (boardId != 0 && posterId != 0 && countPage != 0) {
                    discussModel.setBoardId(boardId);
                    discussModel.setPosterId(posterId);
                    discussModel.setCountPage(countPage);
                    int postId = data.optInt("post_id");
                    discussModel.setPostId(postId);
                } else {
                    return null;
                }
                return discussModel;
            }
        }
        return null;
    }

    /**
     * Returns the non-empty "name", or null.
     */
    public String parseBoardName(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String mBoardName = data.optString("name");
            if (mBoardName.length() != 0) {
                return mBoardName;
            }
        }
        return null;
    }

    /**
     * When the switch reads "1", returns the anonymousCoins text, which can be "". Otherwise,
     * including when "data" is missing, returns null.
     */
    public String parseAnonymousStatus(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        return (data != null && data.optString("switchType").equals("1")) ? data.optString("anonymousCoins") : null;
    }

    /**
     * Returns a wish only when the switch reads "1", an icon URL is present, wishId and remainDays
     * are not negative, and maxDays is positive. A missing wish_id reads as 0 and still passes.
     */
    public WishModel parseWishInfo(JSONObject jsonObject) {
        WishModel wishModel;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String wishSwitchType = data.optString("wishSwitchType");
            if ("1".equals(wishSwitchType)) {//许愿开关
                String imgUrl = data.optString("wish_icon");
                if (TextUtils.isEmpty(imgUrl)) return null;
                int wishId = data.optInt("wish_id");
                int remainDays = data.optInt("remain_days");
                int maxDays = data.optInt("max_days");
                if (wishId < 0 || remainDays < 0 || maxDays <= 0) return null;
                wishModel = new WishModel();
                wishModel.setWishId(wishId);
                wishModel.setImgUrl(imgUrl);
                wishModel.setRemainDays(remainDays);
                wishModel.setMaxDays(maxDays);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return wishModel;
    }

    /**
     * Parses "dailyNum=3&needCoins=10&likes=5" into "3&10&5". Returns null for empty input or when
     * any of the three values ends up 0. The offsets 9, 10 and 6 are the lengths of the key
     * prefixes.
     */
    public String parseExchangeGole(String exchangeLog) {
        if (!TextUtils.isEmpty(exchangeLog)) {
            int dailyNum, needCoins, likes;
            dailyNum = needCoins = likes = 0;
            try {
                String[] arr = exchangeLog.split("&");
                for (String str : arr) {
                    if (str.startsWith("dailyNum=")) {
                        dailyNum = Integer.parseInt(str.substring(9));

                    } else if (str.startsWith("needCoins=")) {
                        needCoins = Integer.parseInt(str.substring(10));

                    } else if (str.startsWith("likes=")) {
                        likes = Integer.parseInt(str.substring(6));
                    }
                }
            } catch (NumberFormatException ignored) {
            }
            if (dailyNum != 0 && needCoins != 0 && likes != 0) {
                return dailyNum + "&" + needCoins + "&" + likes;
            }
        }
        return null;
    }

    /**
     * The payment parameters for the app-payment call. Returns null unless all eight fields are
     * non-empty. "noncestr" is renamed to "nonceStr" and "timestamp" to "timeStamp"; the other
     * keys are renamed as shown.
     */
    public Map<String, String> parsePreparePay(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String tradeId = data.optString("trade_no");
            String appId = data.optString("appid");
            String partnerId = data.optString("partnerid");
            String prepayId = data.optString("prepayid");
            String nonceString = data.optString("noncestr");
            String timeStamp = data.optString("timestamp");
            String packageStr = data.optString("package");
            String sign = data.optString("sign");

            boolean IllegalCondition = (tradeId.isEmpty() || appId.isEmpty() || partnerId.isEmpty() || prepayId.isEmpty() || nonceString.isEmpty() || timeStamp.isEmpty() || packageStr.isEmpty() || sign.isEmpty());
            if (!IllegalCondition) {
                Map<String, String> map = new HashMap<>();
                map.put("tradeId", tradeId);
                map.put("appId", appId);
                map.put("partnerId", partnerId);
                map.put("prepayId", prepayId);
                map.put("nonceStr", nonceString);
                map.put("timeStamp", timeStamp);
                map.put("package", packageStr);
                map.put("sign", sign);
                return map;
            }
        }
        return null;
    }

    /**
     * Returns up to maxSize rows of title, time and url taken from the server array. If fewer are
     * found, the list is topped up with rows from the built-in widget data. For example, maxSize 5
     * and three server rows gives three server rows plus two defaults.
     */
    public static List<Map<String, String>> parseWidgetData(String jsonString, int maxSize) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> topicMap;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on a non-object entry. The catch then ends this loop and
                // keeps the rows already added, and the fallback fill still runs.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    topicMap = new HashMap<>();
                    topicMap.put("title", jsonObject.optString("title"));
                    topicMap.put("time", jsonObject.optString("execute_time"));
                    topicMap.put("url", jsonObject.optString("url"));
                    list.add(topicMap);
                    if (list.size() == maxSize) {
                        break;
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        // The default list may itself be shorter than the gap, in which case fewer than maxSize
        // rows are returned.
        if (list.size() < maxSize) {
            String res = new Tools().widgetDefaultData();
            try {
                JSONArray jsonArray = new JSONArray(res);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    if (jsonObject != null) {
                        topicMap = new HashMap<>();
                        topicMap.put("title", jsonObject.optString("title"));
                        topicMap.put("time", jsonObject.optString("execute_time"));
                        topicMap.put("url", jsonObject.optString("url"));
                        list.add(topicMap);
                        if (list.size() == maxSize) {
                            break;
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }


    /**
     * Returns an immutable map of "isDeFriend" and "gold". When status is true the gold is "0".
     * When it is false the gold is the "coins" text, and an empty coins value, or a missing
     * "data", gives null.
     */
    public Map<String, Object> parseDeFriendStatus(JSONObject jsonObject) {
        String ev = "";
        boolean isDeFriend = false;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            isDeFriend = data.optBoolean("status");
            if (isDeFriend) {
                ev = "0";
            } else {
                ev = data.optString("coins");
            }
        }
        if (ev.isEmpty()) {
            return null;
        }
        return ImmutableMap.of("isDeFriend", Boolean.valueOf(isDeFriend), "gold", ev);
    }

    /**
     * Returns null unless id, ad_pic and ad_link are all non-empty.
     */
    public AdModel parseMainAd(@NonNull JSONObject jsonObject) {
        AdModel adModel;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String adId = data.optString("id");
            String adImageUrl = data.optString("ad_pic");
            String adUrl = data.optString("ad_link");
            if (adId.isEmpty() || adImageUrl.isEmpty() || adUrl.isEmpty()) return null;
            adModel = new AdModel();
            adModel.setAdId(adId);
            adModel.setAdImageUrl(adImageUrl);
            adModel.setAdUrl(adUrl);
        } else {
            return null;
        }
        return adModel;
    }

    /**
     * Each top-level menu entry needs a title and a url. Its "sonNav" children need pic and
     * pic_link, and they become the entry's extraInfo list. extraInfo is set only when sonNav is
     * an array, so an entry can have no list, or an empty one.
     */
    public List<AdModel> parseMenuAd(@NonNull JSONObject jsonObject) {
        List<AdModel> mMenuAdList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                if (jsonObjectItem != null) {
                    String adTitle = jsonObjectItem.optString("title");
                    String adUrl = jsonObjectItem.optString("url");
                    if (adTitle.isEmpty() || adUrl.isEmpty()) {
                        continue;
                    }
                    AdModel adModel = new AdModel();
                    adModel.setAdTitle(adTitle);
                    adModel.setAdUrl(adUrl);
                    JSONArray subAdArr = jsonObjectItem.optJSONArray("sonNav");
                    if (subAdArr != null) {
                        List<AdModel> subAdList = new ArrayList<>();
                        for (int j = 0; j < subAdArr.length(); j++) {
                            JSONObject subAdObj = subAdArr.optJSONObject(j);
                            if (subAdObj != null) {
                                String subAdImageUrl = subAdObj.optString("pic");
                                String subAdUrl = subAdObj.optString("pic_link");
                                if (subAdImageUrl.isEmpty() || subAdUrl.isEmpty()) {
                                    continue;
                                }
                                AdModel subAdModel = new AdModel();
                                subAdModel.setAdImageUrl(subAdImageUrl);
                                subAdModel.setAdUrl(subAdUrl);
                                subAdList.add(subAdModel);
                            }
                        }
                        adModel.setExtraInfo(subAdList);
                    }
                    mMenuAdList.add(adModel);
                }
            }
        }
        return mMenuAdList;
    }

    /**
     * Keeps the non-empty strings from the "data" array in order. The list is empty when "data" is
     * not an array.
     */
    public List<String> parsePopularSearch(JSONObject jsonObject) {
        List<String> popularSearchList = new ArrayList<>();
        JSONArray popularSearchArray = jsonObject.optJSONArray("data");
        if (popularSearchArray != null) {
            for (int i = 0; i < popularSearchArray.length(); i++) {
                String popularSearchStr = popularSearchArray.optString(i);
                if (!TextUtils.isEmpty(popularSearchStr)) {
                    popularSearchList.add(popularSearchStr);
                }
            }
        }
        return popularSearchList;
    }

    /**
     * 账户信息: parseUserInfo plus "city", "district" and "email".
     */
    public static Map<String, String> parseAccountInfo(JSONObject jsonObject) {
        // Extends the map built by parseUserInfo, so the profile keys and their defaults are the
        // same. When "data" is missing, the result is the empty map from parseUserInfo.
        Map<String, String> accountInfo = parseUserInfo(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            accountInfo.put("city", data.optString("city"));
            accountInfo.put("district", data.optString("district"));
            accountInfo.put("email", data.optString("email"));
        }
        return accountInfo;
    }

    /**
     * 编辑资料: null when "data" is absent. showStatus is -1 unless wechatType is 1.
     */
    public UserModel parseEditInfo(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return null;
        }
        UserModel userModel = new UserModel();
        userModel.setUserAvatar(data.optString("avatar_path"));
        userModel.setUserSex(data.optString("gender"));
        userModel.setBirthday(data.optString("birthday"));
        userModel.setSignature(data.optString("signature"));
        userModel.setRegisterTime(data.optString("register_time"));
        userModel.setWeChatId(data.optString("wechatName"));
        // For example, wechatType 1 with wechatShowType 2 gives 2. Any other wechatType gives -1,
        // whatever the show type says.
        userModel.setShowStatus(data.optInt("wechatType") == 1 ? data.optInt("wechatShowType") : -1);
        return userModel;
    }

    /**
     * 城市数据 {"城市": ["区县", …], …}, in file order; an unreadable text gives an empty map.
     */
    public static LinkedHashMap<String, List<String>> parseCityInfo(String cityStr) {
        LinkedHashMap<String, List<String>> cityMap = new LinkedHashMap<>();
        try {
            JSONObject cityJson = new JSONObject(cityStr);
            Iterator<String> keys = cityJson.keys();
            while (keys.hasNext()) {
                String city = keys.next();
                List<String> districtList = new ArrayList<>();
                // A city whose value is not an array still gets an entry, with an empty district
                // list. Non-string districts are stored as their text form.
                JSONArray districtArray = cityJson.optJSONArray(city);
                if (districtArray != null) {
                    for (int i = 0; i < districtArray.length(); i++) {
                        districtList.add(districtArray.optString(i));
                    }
                }
                cityMap.put(city, districtList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityMap;
    }

    /**
     * 朗读内容 data {content: ["…", …], isFinish}: [List<String> content, Boolean isFinish], or null
     * when there is no content.
     */
    public static List<Object> parseSpeechData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // "data" is dereferenced again below only after this check has shown it is non-null.
        JSONArray contentArray = data != null ? data.optJSONArray("content") : null;
        if (contentArray == null || contentArray.length() == 0) {
            return null;
        }
        List<String> contentList = new ArrayList<>();
        for (int i = 0; i < contentArray.length(); i++) {
            contentList.add(contentArray.optString(i));
        }
        List<Object> objectList = new ArrayList<>();
        objectList.add(contentList);
        // Index 1 holds the Boolean finish flag, which is false unless the value is true or
        // "true".
        objectList.add(data.optBoolean("isFinish"));
        return objectList;
    }

    /**
     * 小美好列表 data [{quack_id, title, content, pic}]; talks whose id is in disabledList get state 2.
     * null when "data" is not an array.
     */
    public List<TalkModel> parseAllTalk(JSONObject jsonObject, List<String> disabledList) {
        JSONArray data = jsonObject.optJSONArray("data");
        if (data == null) {
            return null;
        }
        List<TalkModel> talkList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TalkModel talkModel = new TalkModel();
            String talkId = item.optString("quack_id");
            talkModel.setTalkId(talkId);
            talkModel.setTalkTitle(item.optString("title"));
            talkModel.setTalkContent(item.optString("content"));
            talkModel.setImgUrl(item.optString("pic"));
            // State 2 marks a talk whose id is in disabledList, and every other talk gets 0. A
            // null disabledList disables none. Non-object entries are skipped.
            talkModel.setTalkState(disabledList != null && disabledList.contains(talkId) ? 2 : 0);
            talkList.add(talkModel);
        }
        return talkList;
    }

    /**
     * 故事集列表 data [{pond_id, title}]; collections in excludeList are left out, the one equal to
     * selectedId gets state 1. null when "data" is not an array.
     */
    public List<TopicModel> parseAllStory(JSONObject jsonObject, List<String> excludeList, String selectedId) {
        JSONArray data = jsonObject.optJSONArray("data");
        if (data == null) {
            return null;
        }
        List<TopicModel> storyList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String storyId = item.optString("pond_id");
            // Excluded ids are dropped entirely rather than marked. A null selectedId marks
            // nothing, because equals(null) is false.
            if (excludeList != null && excludeList.contains(storyId)) {
                continue;
            }
            TopicModel storyModel = new TopicModel();
            storyModel.setStoryId(storyId);
            storyModel.setTopicTitle(item.optString("title"));
            storyModel.setStoryState(storyId.equals(selectedId) ? 1 : 0);
            storyList.add(storyModel);
        }
        return storyList;
    }

    /**
     * 发布小美好成功 data {quack_id, content, pic}; null without a talk id.
     */
    public TalkModel parseSendTalkSuccess(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // Checking the talk id up front means an empty id always yields null instead of a model.
        if (data == null || data.optString("quack_id").isEmpty()) {
            return null;
        }
        TalkModel talkModel = new TalkModel();
        talkModel.setTalkId(data.optString("quack_id"));
        talkModel.setTalkContent(data.optString("content"));
        talkModel.setImgUrl(data.optString("pic"));
        return talkModel;
    }

    /**
     * 小美好详情: accessType 1 is public, commentType 1 allows comments, pond_ids lists the
     * collections the talk is in. null when "data" is absent.
     */
    public TalkModel parseTalkInfoData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return null;
        }
        TalkModel talkModel = new TalkModel();
        talkModel.setTalkId(data.optString("quack_id"));
        talkModel.setPosterId(data.optInt("poster_id"));
        talkModel.setTalkContent(data.optString("content"));
        talkModel.setImgUrl(data.optString("pic"));
        talkModel.setShareImgUrl(data.optString("share_pic"));
        talkModel.setPublic(data.optInt("accessType") == 1);
        talkModel.setCanComment(data.optInt("commentType") == 1);
        // Unlike parseCommentInfo, the acclaim flag here is read with optBoolean, so only true or
        // "true" counts.
        talkModel.setAcclaim(data.optBoolean("acclaim_status"));
        talkModel.setAcclaimNum(data.optInt("acclaim_num"));
        talkModel.setCommentNum(data.optInt("comment_num"));
        // The pond ids are appended in array order to the model's story list.
        JSONArray pondArray = data.optJSONArray("pond_ids");
        if (pondArray != null) {
            for (int i = 0; i < pondArray.length(); i++) {
                talkModel.getStoryList().add(pondArray.optString(i));
            }
        }
        return talkModel;
    }
}
