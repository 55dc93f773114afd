/*
 * Backend stand-in (test code): stands in for the app's backend server. The in-memory store,
 * seeded from stubs/server/seed.json; every handler reads and changes it.
 */
package com.galravia.server;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    public static final class Theme {
        public int id;
        public String name;
        public final List<Board> boards = new ArrayList<>();
    }

    public static final class Board {
        public int id;
        public String name;
        public Theme theme;
        /** Whether the board lets a topic be posted anonymously (seed "anonymous", true when absent). */
        public boolean anonymous;
        public final List<TagGroup> tagGroups = new ArrayList<>();
    }

    public static final class TagGroup {
        public String name;
        public final List<Tag> tags = new ArrayList<>();
    }

    public static final class Tag {
        public int id;
        public String name;
    }

    public static final class User {
        public int id;
        public String name;
        public String password;
        public int coins;
        public String gender;
        public String avatar;
        public int score;
        public boolean mobileAuthed;
        public boolean hasPassword;
        public String deviceId = "";
        public final List<Integer> followedBoards = new ArrayList<>();
        public final List<Integer> following = new ArrayList<>();
        /** Ids of the topics the user collected. */
        public final List<Integer> collections = new ArrayList<>();
        /** Pages of topics the user bookmarked, newest last. */
        public final List<Bookmark> bookmarks = new ArrayList<>();
        /** Remind switches keyed by the selfInfo field names (quote_status, ...): 1 on, 0 off. */
        public final Map<String, Integer> reminds = new LinkedHashMap<>();
        /** Ids of the tags the user follows. */
        public final Set<Integer> followedTags = new LinkedHashSet<>();
        /** The verified phone number, "" for none. */
        public String phone = "";
        /** How far back others see the user's page: 1 all, 2 half a year, 3 a month, 4 three days. */
        public int privacy = 1;
        /** Ids of the users this one blocked. */
        public final List<Integer> blocked = new ArrayList<>();
        /** Third-party accounts by platform (WEIBO, QQ, WEIXIN): {openId, openIdUserName}. */
        public final Map<String, Object> bindings = new LinkedHashMap<>();
        /** How many editorial notices (index 0) and reminders of types 1-7 the user has seen. */
        public final int[] remindsSeen = new int[8];
        /** Likes left on likeDay (a day's allowance plus likes bought with coins). */
        public int likesLeft;
        public String likeDay = "";
    }

    public static final class Topic {
        public int id;
        /** new_topic_type: 1 topic, 2 question (quiz), 3 serial story (tale), 5 debate (argue). */
        public int type = 1;
        public Board board;
        /** The tag it was posted under, 0 for none. */
        public int tagId;
        public User poster;
        public boolean anonymous;
        public String title;
        public String content;
        public String time;
        public final List<String> pics = new ArrayList<>();
        /** Users invited to answer a question. */
        public final List<User> invited = new ArrayList<>();
        public final List<Reply> replies = new ArrayList<>();
        /** A debate's two sides. */
        public String positiveView = "";
        public String negativeView = "";
        /** Users whose replies the topic's poster shielded (hidden on its pages). */
        public final List<Integer> shielded = new ArrayList<>();
        /** A story's permission (tale_type; its cover is its first picture); a sub-topic's parent. */
        public int permission;
        public Topic parent;

        /** Time of the last reply, or of the topic itself when it has none. */
        public String lastTime() {
            return replies.isEmpty() ? time : replies.get(replies.size() - 1).time;
        }
    }

    public static final class Reply {
        public int id;
        public User poster;
        /** A story paragraph's part_title; "" for other replies. */
        public String title = "";
        public String content;
        public String time;
        /** The quoted post's id, 0 for none. */
        public int quoteId;
        /** A debate side: 1 for, 2 against, 0 none. */
        public int opinion;
        public final List<String> pics = new ArrayList<>();
        /** Ids of the users who liked it. */
        public final Set<Integer> likes = new LinkedHashSet<>();
    }

    /** A bookmarked page of a topic: posterId 0 = all floors, else only that poster's. */
    public static final class Bookmark {
        public Topic topic;
        public int posterId;
        public int page;
    }

    /** A report of a topic, post or discussion group: the reporter and the report's fields. */
    public static final class Report {
        public User from;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public static final class Message {
        public int id;
        public User from;
        public User to;
        public String content;
        /** An image sent as the message, "" for none. */
        public String pic = "";
        public String time;
        public boolean read;
    }

    /** A discussion group ("clique"), also one made from a topic. */
    public static final class Group {
        /** token_id */
        public String id;
        public String name;
        public User owner;
        public String inviteCode;
        /** The topic it was made from, or null. */
        public Topic topic;
        public final List<User> members = new ArrayList<>();
        public final List<Reply> posts = new ArrayList<>();
        /** Dissolved by its owner. */
        public boolean closed;
    }

    /** One change of a user's coins: amount below 0 spent, above 0 earned. */
    public static final class CoinRecord {
        public User user;
        public int amount;
        public String reason;
        public String time;
    }

    /** A wish (心愿) of a user; its amulet (仙符) level goes up for coins. */
    public static final class Wish {
        public int id;
        public User owner;
        public String title;
        public String icon;
        public int level;
        public int remainDays;
        public int maxDays;
    }

    /** A top-up order paid through WeChat; unpaid until a test calls pay(). */
    public static final class Trade {
        public String id;
        public User user;
        public int coins;
        /** Price in yuan. */
        public int price;
        public boolean paid;
    }

    /** A user's feedback (意见反馈): text, picture URL ("" for none) and the app's User-Agent. */
    public static final class Feedback {
        public User user;
        public String content;
        public String pic;
        public String agent;
        public String time;
    }

    public final List<Theme> themes = new ArrayList<>();
    public final Map<Integer, Board> boards = new LinkedHashMap<>();
    public final List<Integer> defaultBoards = new ArrayList<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new LinkedHashMap<>();
    public final List<Topic> topics = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** Every change of coins, oldest first. */
    public final List<CoinRecord> coinLog = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final List<String> hotWords = new ArrayList<>();
    /** Editorial notices (the push list): title, link, time. */
    public List<Object> notices;
    /** Home pop-up ad: id, ad_pic, ad_link, clicks. */
    public Map<String, Object> mainAd;
    /** Drawer ads: title, url, sonNav [pic, pic_link]. */
    public List<Object> menuAds;
    /** Splash ad of the fullScreen page: pic, link; null = none. */
    public Map<String, Object> fullScreenAd;
    public String waveSwitch;
    /** Floating "wave" items, answered unchanged as a JSON array. */
    public List<Object> waveItems;
    /** Latest app: status, minSdkVersion, app_version, apk_url, hash, version_info. */
    public Map<String, Object> appVersion;
    public String privacyText;
    public final List<Wish> wishes = new ArrayList<>();
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    /** Uploaded files by stored name (e.g. "3.jpg"). */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final Map<String, String> uploadTypes = new LinkedHashMap<>();
    /** Video platform: access tokens handed out by videoToken, uploaded videos by id. */
    public final Map<String, User> videoTokens = new LinkedHashMap<>();
    public final Map<String, byte[]> videos = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    @SuppressWarnings("unchecked")
    public Store(Map<String, Object> seed) {
        for (Object t : list(seed, "themes")) {
            Map<String, Object> tm = (Map<String, Object>) t;
            Theme theme = new Theme();
            theme.id = num(tm, "id");
            theme.name = str(tm, "name");
            themes.add(theme);
            for (Object b : list(tm, "boards")) {
                Map<String, Object> bm = (Map<String, Object>) b;
                Board board = new Board();
                board.id = num(bm, "id");
                board.name = str(bm, "name");
                board.theme = theme;
                board.anonymous = !Boolean.FALSE.equals(bm.get("anonymous"));
                theme.boards.add(board);
                boards.put(board.id, board);
                for (Object g : list(bm, "tagGroups")) {
                    Map<String, Object> gm = (Map<String, Object>) g;
                    TagGroup group = new TagGroup();
                    group.name = str(gm, "name");
                    board.tagGroups.add(group);
                    for (Object tg : list(gm, "tags")) {
                        Tag tag = new Tag();
                        tag.id = num((Map<String, Object>) tg, "id");
                        tag.name = str((Map<String, Object>) tg, "name");
                        group.tags.add(tag);
                    }
                }
            }
        }
        for (Object id : list(seed, "defaultBoards")) {
            defaultBoards.add(((Number) id).intValue());
        }
        for (Object u : list(seed, "users")) {
            Map<String, Object> um = (Map<String, Object>) u;
            User user = new User();
            user.id = num(um, "id");
            user.name = str(um, "name");
            user.password = str(um, "password");
            user.coins = num(um, "coins");
            user.gender = str(um, "gender");
            user.avatar = str(um, "avatar");
            user.score = num(um, "score");
            user.mobileAuthed = Boolean.TRUE.equals(um.get("mobileAuthed"));
            user.hasPassword = !Boolean.FALSE.equals(um.get("hasPassword"));
            ints(um, "followedBoards", user.followedBoards);
            ints(um, "following", user.following);
            remindsOn(user);
            user.phone = str(um, "phone");
            if (um.get("bindings") != null) {
                user.bindings.putAll((Map<String, Object>) um.get("bindings"));
            }
            Object reminds = um.get("reminds");
            if (reminds != null) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) reminds).entrySet()) {
                    user.reminds.put(e.getKey(), ((Number) e.getValue()).intValue());
                }
            }
            users.put(user.id, user);
        }
        for (Object t : list(seed, "topics")) {
            Map<String, Object> tm = (Map<String, Object>) t;
            Topic topic = new Topic();
            topic.id = num(tm, "id");
            topic.type = tm.containsKey("type") ? num(tm, "type") : 1;
            topic.board = boards.get(num(tm, "boardId"));
            topic.tagId = num(tm, "tagId");
            topic.poster = users.get(num(tm, "posterId"));
            topic.title = str(tm, "title");
            topic.content = str(tm, "content");
            topic.time = str(tm, "time");
            topic.anonymous = Boolean.TRUE.equals(tm.get("anonymous"));
            topic.positiveView = str(tm, "positiveView");
            topic.negativeView = str(tm, "negativeView");
            strs(tm, "pics", topic.pics);
            for (Object r : list(tm, "replies")) {
                Map<String, Object> rm = (Map<String, Object>) r;
                Reply reply = new Reply();
                reply.id = num(rm, "id");
                reply.poster = users.get(num(rm, "posterId"));
                reply.content = str(rm, "content");
                reply.time = str(rm, "time");
                reply.title = str(rm, "title");
                reply.quoteId = num(rm, "quoteId");
                reply.opinion = num(rm, "opinion");
                strs(rm, "pics", reply.pics);
                topic.replies.add(reply);
            }
            topics.add(topic);
        }
        for (Object m : list(seed, "messages")) {
            Map<String, Object> mm = (Map<String, Object>) m;
            Message message = new Message();
            message.id = num(mm, "id");
            message.from = users.get(num(mm, "fromId"));
            message.to = users.get(num(mm, "toId"));
            message.content = str(mm, "content");
            message.time = str(mm, "time");
            message.read = Boolean.TRUE.equals(mm.get("read"));
            messages.add(message);
        }
        for (Object g : list(seed, "groups")) {
            Map<String, Object> gm = (Map<String, Object>) g;
            Group group = new Group();
            group.id = str(gm, "id");
            group.name = str(gm, "name");
            group.owner = users.get(num(gm, "ownerId"));
            group.inviteCode = str(gm, "inviteCode");
            group.topic = topic(num(gm, "topicId"));
            for (Object id : list(gm, "memberIds")) {
                group.members.add(users.get(((Number) id).intValue()));
            }
            for (Object r : list(gm, "posts")) {
                Map<String, Object> rm = (Map<String, Object>) r;
                Reply post = new Reply();
                post.id = num(rm, "id");
                post.poster = users.get(num(rm, "posterId"));
                post.content = str(rm, "content");
                post.time = str(rm, "time");
                group.posts.add(post);
            }
            groups.add(group);
        }
        notices = list(seed, "notices");
        for (Object w : list(seed, "hotWords")) {
            hotWords.add((String) w);
        }
        mainAd = (Map<String, Object>) seed.get("mainAd");
        menuAds = list(seed, "menuAds");
        fullScreenAd = (Map<String, Object>) seed.get("fullScreenAd");
        Map<String, Object> wave = (Map<String, Object>) seed.get("wave");
        waveSwitch = str(wave, "switchType");
        waveItems = list(wave, "items");
        appVersion = (Map<String, Object>) seed.get("appVersion");
        privacyText = str(seed, "privacy");
        for (Object w : list(seed, "wishes")) {
            Map<String, Object> wm = (Map<String, Object>) w;
            Wish wish = new Wish();
            wish.id = num(wm, "id");
            wish.owner = users.get(num(wm, "ownerId"));
            wish.title = str(wm, "title");
            wish.icon = str(wm, "icon");
            wish.level = num(wm, "level");
            wish.remainDays = num(wm, "remainDays");
            wish.maxDays = num(wm, "maxDays");
            wishes.add(wish);
        }
    }

    /** Checks name and password; on success issues a new 32-char session hash for the user. */
    public String login(String name, String password) {
        for (User user : users.values()) {
            if (user.name.equals(name) && user.password.equals(password)) {
                return newSession(user);
            }
        }
        return null;
    }

    /** Issues a new 32-char session hash for the user. */
    public String newSession(User user) {
        String hash;
        do {
            hash = String.format("%016x%016x", random.nextLong(), random.nextLong());
        } while (sessions.containsKey(hash));
        sessions.put(hash, user);
        return hash;
    }

    /** A new user (registration) with every remind switched on. */
    public User addUser(String name, String password) {
        User user = new User();
        user.id = nextId();
        user.name = name;
        user.password = password;
        user.gender = "U";
        user.avatar = "";
        user.hasPassword = true;
        remindsOn(user);
        users.put(user.id, user);
        return user;
    }

    /** Removes the user (account deleted) and ends every session of it. */
    public void removeUser(User user) {
        users.remove(user.id);
        sessions.values().removeIf(u -> u == user);
    }

    private static void remindsOn(User user) {
        for (String key : new String[]{"quote_status", "favorite_status", "reply_status",
                "attention_status", "acclaim_status", "invite_status", "clique_status"}) {
            user.reminds.put(key, 1);
        }
    }

    public User user(String sessionHash) {
        return sessionHash == null ? null : sessions.get(sessionHash);
    }

    public Topic topic(int id) {
        for (Topic topic : topics) {
            if (topic.id == id) {
                return topic;
            }
        }
        return null;
    }

    /** The group with this token_id, or null. */
    public Group group(String id) {
        for (Group group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    /** Changes the user's coins and logs it (amount below 0 to spend). */
    public void addCoins(User user, int amount, String reason) {
        user.coins += amount;
        CoinRecord record = new CoinRecord();
        record.user = user;
        record.amount = amount;
        record.reason = reason;
        record.time = now();
        coinLog.add(record);
    }

    /** The payment of a trade arrived (as WeChat Pay would notify the backend): it is paid and its coins are added. */
    public void pay(Trade trade) {
        trade.paid = true;
        addCoins(trade.user, trade.coins, "充值");
    }

    /** A fresh id for a new post, reply, message or upload. */
    public int nextId() {
        return ++nextId;
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static void strs(Map<String, Object> m, String key, List<String> into) {
        for (Object o : list(m, key)) {
            into.add((String) o);
        }
    }

    private static void ints(Map<String, Object> m, String key, List<Integer> into) {
        for (Object o : list(m, key)) {
            into.add(((Number) o).intValue());
        }
    }
}
