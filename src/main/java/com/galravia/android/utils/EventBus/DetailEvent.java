/*
 * Event value holding a topic id and an event type, set only by the constructor and read through
 * getters.
 */
package com.galravia.android.utils.EventBus;

public class DetailEvent {
    private int topicId;
    private int eventType;

    public DetailEvent(int topicId, int eventType) {
        this.topicId = topicId;
        this.eventType = eventType;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getEventType() {
        return eventType;
    }
}
