package com.galravia.android.model;

/**
 * Logged-in user of the old screens, as LocalDataService stores it. The name and the session are
 * read under two names each by different old screens.
 */
public class UserInfo {
    protected String name;
    protected String password;
    protected String session;
    protected int userId;
    /**
     * This is a boxed Boolean, so it is null until setLoggedIn is called: a third state besides
     * true and false.
     */
    protected Boolean loggedIn;
    protected String avatar;

    public String getName() {
        return name;
    }

    public String getUserName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSession() {
        return session;
    }

    /**
     * Returns the same value as getSession. Keep both names, because each one is read by some of
     * the old screens.
     */
    public String getSessionHash() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
