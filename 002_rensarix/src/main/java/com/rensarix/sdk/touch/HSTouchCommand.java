/*
 * A value object whose finger, key, position and timing fields are fixed by makeCommand.
 * Afterwards only the action and the press settings (actionType, withPress, pressdegree,
 * multclickdegree) can change through setters. HSUtils.makeTouchTrimString reads the pointer id,
 * action, x and y to build its 10-character string, and toString prints every field.
 */
package com.rensarix.sdk.touch;

/**
 * One touch command for the receiver: which finger, where, and how it is pressed.
 */
public class HSTouchCommand {
    /**
     * Only the last decimal digit survives in makeTouchTrimString (pointerId % 10), so ids 3 and
     * 13 produce the same slot digit.
     */
    private int pointerId;
    private int keyCode;
    /**
     * Also cut to its last digit when the string is built; for example, 12 becomes 2.
     */
    private int action;
    /**
     * x and y are clamped to 0 up to the smaller of the screen side and 9999 when the string is
     * built, so a negative value becomes 0.
     */
    private int x;
    private int y;
    private long time;
    private int keyIndex;
    private long extra;
    /**
     * 0 plain touch; 1 and 2 are the two press modes of the receiver.
     */
    private int actionType;
    private boolean withPress;
    private int pressdegree;
    private int multclickdegree;

    /**
     * The press fields are not parameters: a new command starts with actionType 0, withPress false
     * and both degrees 0 until the setters are called.
     */
    public static HSTouchCommand makeCommand(int pointerId, int keyCode, int action, int x, int y, long time, int keyIndex, long extra) {
        HSTouchCommand command = new HSTouchCommand();
        command.pointerId = pointerId;
        command.keyCode = keyCode;
        command.action = action;
        command.x = x;
        command.y = y;
        command.time = time;
        command.keyIndex = keyIndex;
        command.extra = extra;
        return command;
    }

    public int getPointerId() {
        return pointerId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }

    /**
     * The only field set by makeCommand that can change afterwards, so one command can be sent
     * again with a different action.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getTime() {
        return time;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public long getExtra() {
        return extra;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public boolean isWithPress() {
        return withPress;
    }

    public void setWithPress(boolean withPress) {
        this.withPress = withPress;
    }

    public int getPressdegree() {
        return pressdegree;
    }

    public void setPressdegree(int pressdegree) {
        this.pressdegree = pressdegree;
    }

    public int getMultclickdegree() {
        return multclickdegree;
    }

    public void setMultclickdegree(int multclickdegree) {
        this.multclickdegree = multclickdegree;
    }

    @Override
    public String toString() {
        return "HSTouchCommand{" +
                "pointerId=" + pointerId +
                ", keyCode=" + keyCode +
                ", action=" + action +
                ", x=" + x +
                ", y=" + y +
                ", time=" + time +
                ", keyIndex=" + keyIndex +
                ", extra=" + extra +
                ", actionType=" + actionType +
                ", withPress=" + withPress +
                ", pressdegree=" + pressdegree +
                ", multclickdegree=" + multclickdegree +
                '}';
    }
}
