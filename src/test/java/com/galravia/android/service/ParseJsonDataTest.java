/*
 * Feeds hand-written server answers to ParseJsonData and checks what each parser keeps. Covered
 * are home tabs, theme boards, the main and menu ads, and the app update decision. Every case
 * mixes valid entries with ones missing a field, so the asserted sizes show which fields each
 * parser requires. The update cases use real activities, because whether an update is forced
 * depends on the calling activity as well as the answer.
 */
package com.galravia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galravia.android.appupdate.UpdateAppBean;
import com.galravia.android.model.AdModel;
import com.galravia.android.model.BoardModel;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.setting.AboutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The response rules the home tabs, the ads and the app update rest on (api/boards.md, api/misc.md). */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonDataTest {

    @Test
    public void homeTabsKeepValidBoardsBetweenTheHomeTabAndTheThemes() throws Exception {
        // Six entries, of which only two survive. Kept are "热门", type 1 with productUrl, and "小说",
        // type 2 with category_id and product_id. Dropped are the entries without productUrl,
        // without product_id, with forumType 0, and with an empty name.
        JSONObject answer = new JSONObject("{\"code\":1,\"data\":["
                + "{\"forumType\":1,\"product_name\":\"热门\",\"productUrl\":\"hot\"},"
                + "{\"forumType\":1,\"product_name\":\"无地址\"},"
                + "{\"forumType\":2,\"product_name\":\"小说\",\"category_id\":1,\"product_id\":11},"
                + "{\"forumType\":2,\"product_name\":\"无版块\",\"category_id\":1},"
                + "{\"forumType\":0,\"product_name\":\"零类\",\"category_id\":1,\"product_id\":12},"
                + "{\"forumType\":2,\"product_name\":\"\",\"category_id\":1,\"product_id\":13}]}");
        List<BoardModel> tabs = ParseJsonData.parseDefaultData(RuntimeEnvironment.getApplication(), answer);
        List<String> names = new ArrayList<>();
        for (BoardModel tab : tabs) {
            names.add(tab.getBoardName());
        }
        // "我的首页" leads, then the two kept entries. The twelve names after them, from "文学" to "美食",
        // are theme tabs the parser adds itself and not from the answer.
        assertEquals("[我的首页, 热门, 小说, 文学, 动漫, 游戏, 影视, 音乐, 生活, 情感, 校园, 科技, 体育, 旅行, 美食]",
                names.toString());
        // The home tab's act is "recommend", while a type-1 tab takes its productUrl as its act.
        assertEquals("recommend", tabs.get(0).getBoardAct());
        assertEquals("hot", tabs.get(1).getBoardAct());
        assertEquals(11, tabs.get(2).getBoardId());
        // "文学", the first added theme tab, has type 2 and theme id 1.
        assertEquals(2, tabs.get(3).getBoardType());
        assertEquals(1, tabs.get(3).getThemeId());
        // When data is an object instead of an array, the result is empty, without even the home
        // tab.
        assertTrue(ParseJsonData.parseDefaultData(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"code\":1,\"data\":{}}")).isEmpty());

        // A theme's boards start with "全部" at id 0. The entry with product_id 0 is dropped, so 2
        // boards remain.
        List<BoardModel> boards = ParseJsonData.parseBoardOfThemeData(new JSONObject(
                "{\"code\":1,\"data\":[{\"product_id\":11,\"product_name\":\"小说\"},{\"product_id\":0,\"product_name\":\"坏\"}]}"), 1);
        assertEquals(2, boards.size());
        assertEquals("全部", boards.get(0).getBoardName());
        assertEquals(0, boards.get(0).getBoardId());
        assertEquals(11, boards.get(1).getBoardId());
    }

    @Test
    public void adsNeedAllTheirFields() throws Exception {
        ParseJsonData parser = new ParseJsonData();
        // Without ad_link the main ad is rejected as a whole and gives null.
        assertNull(parser.parseMainAd(new JSONObject("{\"code\":1,\"data\":{\"id\":\"3\",\"ad_pic\":\"http://i/a.png\"}}")));
        AdModel ad = parser.parseMainAd(new JSONObject(
                "{\"code\":1,\"data\":{\"id\":\"3\",\"ad_pic\":\"http://i/a.png\",\"ad_link\":\"http://l/a\"}}"));
        assertEquals("3", ad.getAdId());
        assertEquals("http://l/a", ad.getAdUrl());

        // The menu entry with a title and url is kept, with only its sonNav child that has
        // pic_link. The entry without url is dropped, so the list holds 1 entry.
        List<AdModel> menu = parser.parseMenuAd(new JSONObject("{\"code\":1,\"data\":["
                + "{\"title\":\"活动\",\"url\":\"http://l/m\",\"sonNav\":[{\"pic\":\"http://i/1.png\",\"pic_link\":\"http://l/1\"},{\"pic\":\"http://i/2.png\"}]},"
                + "{\"title\":\"无地址\"}]}"));
        assertEquals(1, menu.size());
        assertEquals("活动", menu.get(0).getAdTitle());
        assertEquals(1, menu.get(0).getExtraInfo().size());
        assertEquals("http://l/1", menu.get(0).getExtraInfo().get(0).getAdUrl());
    }

    @Test
    public void appUpdateOnlyForANewerVersionTheDeviceCanRun() {
        // The manifest's versionName is 2.7.0.
        Activity main = Robolectric.buildActivity(MainActivity.class).get();
        Activity about = Robolectric.buildActivity(AboutActivity.class).get();
        // From MainActivity, status "1" with a newer version gives an update that is forced
        // (constraint).
        UpdateAppBean forced = ParseJsonData.parseAppInfo(main, update("1", 21, "2.7.1"), "/tmp");
        assertTrue(forced.isUpdate());
        assertTrue(forced.isConstraint());
        assertEquals("http://d/app.apk", forced.getApkFileUrl());
        assertEquals("abc", forced.getNewMd5());
        // The same answer from AboutActivity is not forced.
        assertFalse(ParseJsonData.parseAppInfo(about, update("1", 21, "2.7.1"), "/tmp").isConstraint());
        // Status "2" from AboutActivity still gives an update.
        assertTrue(ParseJsonData.parseAppInfo(about, update("2", 21, "2.7.1"), "/tmp").isUpdate());

        // Version 2.7.0 equals the installed version, so no update is offered.
        assertFalse(ParseJsonData.parseAppInfo(main, update("1", 21, "2.7.0"), "/tmp").isUpdate());
        assertFalse(ParseJsonData.parseAppInfo(main, update("3", 21, "2.7.1"), "/tmp").isUpdate());
        // minSdkVersion 99 is above the device's SDK, so no update is offered.
        assertFalse(ParseJsonData.parseAppInfo(main, update("1", 99, "2.7.1"), "/tmp").isUpdate());
        // minSdkVersion 0 is rejected as well.
        assertFalse(ParseJsonData.parseAppInfo(main, update("1", 0, "2.7.1"), "/tmp").isUpdate());
        // code 0 voids the whole answer, even with valid data.
        assertFalse(ParseJsonData.parseAppInfo(main,
                update("1", 21, "2.7.1").replace("\"code\":1", "\"code\":0"), "/tmp").isUpdate());
    }

    private static String update(String status, int minSdk, String version) {
        // The apk_url and hash values are the ones forced's getApkFileUrl and getNewMd5 return
        // above.
        return "{\"code\":1,\"data\":{\"status\":\"" + status + "\",\"minSdkVersion\":" + minSdk
                + ",\"app_version\":\"" + version + "\",\"apk_url\":\"http://d/app.apk\",\"hash\":\"abc\","
                + "\"version_info\":\"修复\"}}";
    }
}
