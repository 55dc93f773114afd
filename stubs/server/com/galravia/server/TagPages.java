/*
 * Backend stand-in (test code): stands in for the app's backend server. Tag and search pages (api/web.md).
 */
package com.galravia.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TagPages {

    private final Store store;

    public TagPages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("search", this::search);
    }

    /**
     * The topics matching keyWord by type (0 title, 1 title or first floor, 2 poster's name, 3 a
     * hot word: title or first floor) within the theme (category_id) and board (forum_id), 0 = all.
     */
    private void search(HttpCall call) throws IOException {
        String keyWord = call.param("keyWord").trim();
        String type = call.param("type");
        int themeId = call.intParam("category_id");
        int boardId = call.intParam("forum_id");
        List<Store.Topic> list = new ArrayList<>();
        for (Store.Topic topic : store.topics) {
            boolean match = "2".equals(type) ? !topic.anonymous && topic.poster.name.contains(keyWord)
                    : topic.title.contains(keyWord) || (!"0".equals(type) && topic.content.contains(keyWord));
            if (!keyWord.isEmpty() && match && (themeId == 0 || topic.board.theme.id == themeId)
                    && (boardId == 0 || topic.board.id == boardId)) {
                list.add(topic);
            }
        }
        WebPages.topicList(call, "搜索：" + keyWord, list);
    }
}
