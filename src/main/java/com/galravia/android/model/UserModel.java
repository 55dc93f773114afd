/*
 * Holds a user's public profile (name, role, avatar, sex, birthday, signature, register time,
 * WeChat id and a visibility code) as strings and ints that callers fill in.
 */
package com.galravia.android.model;

/**
 * 用户资料: userSex "M"|"F", birthday "M/D"; showStatus -1 hides the WeChat row, 1 shows the id on
 * the profile, 0 keeps it private.
 */
public class UserModel {
    /**
     * userName and userRole have only getters here; they read null and 0 unless something other
     * than the methods shown fills them.
     */
    private String userName;
    private int userRole;
    private String userAvatar;
    private String userSex;
    /**
     * Kept as the raw "M/D" text; nothing here parses or checks it.
     */
    private String birthday;
    private String signature;
    private String registerTime;
    private String weChatId;
    /**
     * Starts at 0, which the class comment reads as keeping the id private; setting -1 or 1
     * changes how the WeChat row shows.
     */
    private int showStatus;

    public String getUserName() {
        return userName;
    }

    public int getUserRole() {
        return userRole;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getWeChatId() {
        return weChatId;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }
}
