/*
 * Backend stand-in (test code): stands in for the app's backend server. Themes and boards
 * (api/boards.md): home tabs, boards of a theme, the theme/board tree, theme of a board, board name.
 */
package com.galravia.server;

import java.util.ArrayList;
import java.util.List;

public final class BoardActs extends ActGroup {

    public BoardActs(Store store) {
        super(store);
        on("homeTabs", this::homeTabs);
        on("boardsOfTheme", call -> products(theme(call.intParam("category_id")).boards));
        on("themesAndBoards", this::themesAndBoards);
        on("themeOfBoard", call -> Json.obj("category_id", board(call.intParam("forum_id")).theme.id));
        on("boardName", call -> Json.obj("name", board(call.intParam("forum_id")).name));
    }

    /** The boards the user follows, in the saved order; the default boards when none. */
    private Object homeTabs(HttpCall call) {
        Store.User user = userOrNull(call);
        List<Integer> ids = user != null && !user.followedBoards.isEmpty() ? user.followedBoards : store.defaultBoards;
        List<Object> tabs = new ArrayList<>();
        for (int id : ids) {
            Store.Board board = store.boards.get(id);
            if (board != null) {
                tabs.add(Json.obj("forumType", 2, "product_name", board.name,
                        "category_id", board.theme.id, "product_id", board.id));
            }
        }
        return tabs;
    }

    private Object themesAndBoards(HttpCall call) {
        List<Object> themes = new ArrayList<>();
        for (Store.Theme theme : store.themes) {
            themes.add(Json.obj("category_id", theme.id, "category_name", theme.name,
                    "products", products(theme.boards)));
        }
        return themes;
    }

    private static List<Object> products(List<Store.Board> boards) {
        List<Object> list = new ArrayList<>();
        for (Store.Board board : boards) {
            list.add(Json.obj("product_id", board.id, "product_name", board.name));
        }
        return list;
    }

    private Store.Theme theme(int id) {
        for (Store.Theme theme : store.themes) {
            if (theme.id == id) {
                return theme;
            }
        }
        throw fail("主题不存在");
    }

    private Store.Board board(int id) {
        Store.Board board = store.boards.get(id);
        if (board == null) {
            throw fail("版块不存在");
        }
        return board;
    }
}
