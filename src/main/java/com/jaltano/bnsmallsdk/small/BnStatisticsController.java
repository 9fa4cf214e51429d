package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Base of the controllers: the SDK type and the time the game spends in the background.
 */
public class BnStatisticsController {

    protected int sdkType;

    /**
     * True while the game is in the background (set when it leaves the foreground, cleared when it
     * comes back).
     */
    private boolean isBackground = false;

    private void showLog(String msg) {
        SmallLog.show("BnStatisticsController", msg);
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * The game went to the background: its online time ends here.
     */
    public void goAppToHome() {
        showLog("go app to home");
        StatisticsSdk.getInstance().leaveEnd();
    }

    /**
     * The game came back from the background: its online time starts again.
     */
    public void backAppFromHome() {
        showLog("back app from home");
        StatisticsSdk.getInstance().leaveStart();
    }

    /**
     * The game leaves: pending statistics are sent.
     */
    public void exit() {
        showLog("exit");
        isBackground = false;
        BnQueueFileManager.getInstance().upload();
    }

    public void onDestroy() {
        showLog("onDestroy");
        isBackground = false;
    }
}
