/*
 * Event value pairing an activity id and an action type with a TopicModel. The constructor stores
 * the model reference it is given, so receivers get the same object the sender passed, and the
 * getters only read fields.
 */
package com.galravia.android.utils.EventBus;

import com.galravia.android.model.TopicModel;

public class PostTopicEvent {
    private long activityId;
    private int actionType;
    private TopicModel topicModel;

    public PostTopicEvent(long activityId,int actionType,TopicModel topicModel){
        this.activityId=activityId;
        this.actionType=actionType;
        this.topicModel=topicModel;
    }

    public long getActivityId(){
        return activityId;
    }

    public int getActionType(){
        return actionType;
    }

    public TopicModel getTopicModel(){
        return topicModel;
    }

}
