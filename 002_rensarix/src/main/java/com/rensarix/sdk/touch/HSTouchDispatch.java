/*
 * Forwards touch commands to a single registered IHSTouchCmdReceive. addCmd passes each command
 * through parseCmd, which unpacks the action, action type and press flag. parseCmd hands these,
 * with the command itself, to sendTouchCommandData. Null commands are skipped, and with no
 * receiver set every command is dropped.
 */
package com.rensarix.sdk.touch;

import com.rensarix.sdk.inf.IHSTouchCmdReceive;

public class HSTouchDispatch {

    public static final String TAG = HSTouchDispatch.class.getName();
    private IHSTouchCmdReceive touchCmdReceive;


    /**
     * 解析触屏命令并发送
     */
    private void parseCmd(HSTouchCommand touchCommand) {
        if (touchCommand == null) {
            return;
        }
        sendTouchCommandData(touchCommand.getAction(), touchCommand.getActionType(), touchCommand.isWithPress(), touchCommand);

    }

    public void setTouchCmdReceive(IHSTouchCmdReceive touchCmdReceive) {
        this.touchCmdReceive = touchCmdReceive;
    }

    public void addCmd(final HSTouchCommand[] commands) {
        if (commands == null || commands.length == 0) {
            return;
        }
        for (int i = 0; i < commands.length; i++) {
            parseCmd(commands[i]);
        }
    }

    public void addCmd(HSTouchCommand command) {
        parseCmd(command);
    }

    /**
     * 发送触屏命令
     */

    private void sendTouchCommandData(int action, int actionType, boolean withPress, HSTouchCommand touchCmdInfo) {
        if (touchCmdInfo == null) return;
        try {
            if (touchCmdReceive != null) {
                touchCmdReceive.onCmdStrReceive(action, actionType, withPress, touchCmdInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
