/*
 * Holds one payload, either a TagModel or a MessageModel; each constructor fills only its own
 * field and leaves the other null, so a reader must check which getter returns a value.
 */
package com.galravia.android.utils;

import com.galravia.android.model.MessageModel;
import com.galravia.android.model.TagModel;
import com.meituan.robust.ChangeQuickRedirect;

public class MessageEvent {
    public static ChangeQuickRedirect changeQuickRedirect;
    private TagModel tagModel;
    private MessageModel msgModel;

    public MessageEvent(TagModel tagModel){
        this.tagModel = tagModel;
    }


    public MessageEvent(MessageModel msgModel){
        this.msgModel = msgModel;
    }

    public TagModel getTagModel() {
        return tagModel;
    }

    public MessageModel getMsgModel() {
        return msgModel;
    }
}
