/*
 * Event value carrying a message type, a parameter id and an attention flag. All three are fixed
 * by the constructor and exposed through read-only getters, with no logic that interprets them.
 */
package com.galravia.android.utils.EventBus;

public class MessageEvent {

    private int msgType;
    private int paramId;
    private boolean attention;

    public MessageEvent(int msgType, int paramId, boolean attention) {
        this.msgType = msgType;
        this.paramId = paramId;
        this.attention = attention;
    }

    public int getMsgType(){
        return msgType;
    }

    public int getParamId(){
        return paramId;
    }

    public boolean isAttention(){
        return attention;
    }

}
