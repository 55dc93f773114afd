/*
 * Carries the other user's id and name, a message type and a follow flag between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the four fields in the same
 * order.
 */
package com.galravia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 私信/个人主页对象: the other user and the message type. Passed in Intents as a Parcelable.
 */
public class MessageModel implements Parcelable {
    private int userId;
    private String userName;
    private int msgType;
    private boolean attention;

    public MessageModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (userId, userName, msgType, then attention),
     * so a new field has to be added at the same place in both.
     */
    protected MessageModel(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        msgType = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        attention = in.readByte() != 0;
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeInt(msgType);
        dest.writeByte((byte) (attention ? 1 : 0));
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
