package com.rensarix.nativereflect.bean;

/**
 * One recorded touch event, kept so the gesture can be replayed later.
 */
public class RecordEvent {
    private int action;
    private float x;
    private float y;
    private long eventTime;
    private long downTime;

    public RecordEvent(int action, float x, float y, long eventTime, long downTime) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
        this.downTime = downTime;
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getDownTime() {
        return downTime;
    }
}
