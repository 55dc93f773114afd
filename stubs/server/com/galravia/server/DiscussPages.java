/*
 * Backend stand-in (test code): stands in for the app's backend server. Discussion group pages (api/web.md): a group, its members, invitations, my groups.
 */
package com.galravia.server;

import static com.galravia.server.MessagePages.MODULE;
import static com.galravia.server.WebPages.esc;
import static com.galravia.server.WebPages.page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiscussPages {

    /** The member list's edit mode (the app calls ClickEdit / CancelClickEdit): the kick pick links show. */
    private static final String TEAM_JS = "<style>.kick{display:none}.editing .kick{display:inline}</style>\n<script>\n"
            + "function ClickEdit(){document.body.classList.add('editing');}\n"
            + "function CancelClickEdit(){document.body.classList.remove('editing');}\n"
            + "</script>\n";

    private final Store store;

    public DiscussPages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("myClique", this::myGroups);
        web.pages.put("cliqueDetail", this::group);
        web.pages.put("cliqueTeam", this::members);
        web.pages.put("cliqueInvite", this::invite);
    }

    /** The open groups the viewer is in, each linked as group_<id>_1.htm. */
    private void myGroups(HttpCall call) throws IOException {
        Store.User me = MessagePages.viewer(store, call);
        if (me == null) {
            return;
        }
        StringBuilder body = new StringBuilder("<h1>我的讨论组</h1>\n<ul id=\"groups\">\n");
        boolean none = true;
        for (Store.Group group : store.groups) {
            if (!group.closed && DiscussActs.isMember(group, me)) {
                none = false;
                body.append("<li><a href=\"").append(WebPages.SITE).append("/group_").append(group.id).append("_1.htm\">")
                        .append(esc(group.name)).append("</a> <span class=\"members\">成员 ").append(group.members.size())
                        .append("</span> <span class=\"posts\">发言 ").append(group.posts.size()).append("</span></li>\n");
            }
        }
        if (none) {
            body.append("<li class=\"empty\">还没有加入讨论组</li>\n");
        }
        call.sendHtml(200, page(call, "我的讨论组", body.append("</ul>\n").toString()));
    }

    /**
     * One page of a group's floors (sortType 2: newest first); each floor can be quoted, the
     * viewer's own edited. Not a member, or dissolved: a notice only (the app shows it read-only).
     */
    private void group(HttpCall call) throws IOException {
        Store.User me = MessagePages.viewer(store, call);
        if (me == null) {
            return;
        }
        Store.Group group = store.group(call.param("token_id"));
        if (group == null || group.closed || !DiscussActs.isMember(group, me)) {
            String notice = group == null ? "讨论组不存在" : group.closed ? "该讨论组已解散" : "你不在这个讨论组中";
            call.sendHtml(200, page(call, "讨论组", "<p class=\"empty\">" + notice + "</p>\n"));
            return;
        }
        StringBuilder body = new StringBuilder("<h1>").append(esc(group.name)).append("</h1>\n<p id=\"menu\"><a href=\"")
                .append(MODULE).append("cliqueTeam&token_id=").append(group.id).append("&\">成员 ").append(group.members.size())
                .append("</a> <a href=\"").append(MODULE).append("getInviteShareUrl&token_id=").append(group.id)
                .append("&\">邀请</a> <a href=\"").append(MODULE).append("cliqueDetails&sorType=1&\">最早</a> <a href=\"")
                .append(MODULE).append("cliqueDetails&sorType=2&\">最新</a></p>\n");
        List<Store.Reply> posts = new ArrayList<>(group.posts);
        if (call.intParam("sortType") == 2) {
            Collections.reverse(posts);
        }
        int page = Math.min(Math.max(call.intParam("page"), 1), DiscussActs.pages(group));
        for (Store.Reply post : posts.subList((page - 1) * DiscussActs.PER_PAGE,
                Math.min(posts.size(), page * DiscussActs.PER_PAGE))) {
            body.append("<div class=\"floor\" id=\"").append(post.id).append("\"><a href=\"")
                    .append(MessagePages.userLink(post.poster)).append("\">").append(esc(post.poster.name)).append("</a> <p>")
                    .append(esc(post.content)).append("</p>");
            for (String pic : post.pics) {
                body.append("<img src=\"").append(esc(pic)).append("\">");
            }
            body.append(" <span class=\"time\">").append(esc(post.time)).append("</span> <a href=\"").append(MODULE)
                    .append("quoteClique&post_id=").append(post.id).append("&\">引用</a>");
            if (post.poster == me) {
                body.append(" <a href=\"").append(MODULE).append("editClique&post_id=").append(post.id).append("&\">编辑</a>");
            }
            body.append("</div>\n");
        }
        call.sendHtml(200, page(call, group.name, body.append("<a id=\"bottom\"></a>\n").toString()));
    }

    /** The members, owner first; in edit mode each other member has its AddKickedOut / RemoveKickedOut links. */
    private void members(HttpCall call) throws IOException {
        Store.User me = MessagePages.viewer(store, call);
        if (me == null) {
            return;
        }
        Store.Group group = store.group(call.param("token_id"));
        if (group == null || group.closed || !DiscussActs.isMember(group, me)) {
            call.sendHtml(200, page(call, "小组成员", "<p class=\"empty\">你不在这个讨论组中</p>\n"));
            return;
        }
        StringBuilder body = new StringBuilder("<ul id=\"members\">\n<li id=\"u").append(group.owner.id).append("\"><a href=\"")
                .append(MessagePages.userLink(group.owner)).append("\">").append(esc(group.owner.name)).append("</a> 组长</li>\n");
        for (Store.User member : group.members) {
            if (member != group.owner) {
                body.append("<li id=\"u").append(member.id).append("\"><a href=\"").append(MessagePages.userLink(member))
                        .append("\">").append(esc(member.name)).append("</a> <a class=\"kick\" href=\"").append(MODULE)
                        .append("AddKickedOut&KickId=").append(member.id).append("&\">选择</a> <a class=\"kick\" href=\"")
                        .append(MODULE).append("RemoveKickedOut&KickId=").append(member.id).append("&\">取消选择</a></li>\n");
            }
        }
        call.sendHtml(200, page(call, "小组成员", body.append("</ul>\n").append(TEAM_JS).toString()));
    }

    /** The group an invite code leads to, with its join link; a wrong code or a dissolved group: a notice. */
    private void invite(HttpCall call) throws IOException {
        for (Store.Group group : store.groups) {
            if (!group.closed && group.inviteCode.equals(call.param("inviteCode"))) {
                call.sendHtml(200, page(call, "讨论组邀请", "<h1>" + esc(group.owner.name) + " 邀请你加入讨论组「"
                        + esc(group.name) + "」</h1>\n<p>成员 " + group.members.size() + "</p>\n<a id=\"join\" href=\"" + MODULE
                        + "joinCliqueByInviteCode&token_id=" + group.id + "&\">加入讨论组</a>\n"));
                return;
            }
        }
        call.sendHtml(200, page(call, "讨论组邀请", "<p class=\"empty\">邀请链接无效或讨论组已解散</p>\n"));
    }
}
