/*
 * Shows a caller-supplied view as a floating window over an Activity, added through that
 * Activity's WindowManager. The constructor sets window flags that leave focus and outside touches
 * to the app. load() stores the view and sets its format and wrap-content size. show() adds it,
 * placed by yType and offsetY. hide() and display() only toggle visibility. remove() takes it off
 * and drops it, so calls go load, show, then remove before the next load.
 */
package com.jaltano.bnsmallsdk.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BnInfoflowAd {

    protected Context context;
    protected AtomicBoolean isShow;
    //窗口对象、包含的各种矩形大小信息
    protected WindowManager mWindowManager;
    //窗口管理的参数
    protected WindowManager.LayoutParams mWindowMangerlp;
    protected OnInfoflowListener onInfoflowListener;
    private View adView;
    /**
     * Picks the vertical gravity in setDataToLp(): 1 is centered, 2 is bottom, and any other value
     * is top.
     */
    private int yType = 0;
    /**
     * Copied to LayoutParams.y at show time, measured from the edge that yType picks.
     */
    private int offsetY = 0;


    /**
     * The context must be an Activity, because initWindow() casts it; any other Context throws
     * ClassCastException here.
     */
    public BnInfoflowAd(Context context) {
        this.context = context;
        isShow = new AtomicBoolean(false);
        initWindow();
    }


    private void showLog(String content) {
        SmallLog.show("BnInfoflowAd", content);
    }

    private void initWindow() {
        //获取WindowManager
        mWindowManager = ((Activity) context).getWindowManager();
        //初始化窗口管理参数
        mWindowMangerlp = new WindowManager.LayoutParams();
        //设置WindowManager窗口属性
        mWindowMangerlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    public void setyType(int yType) {
        this.yType = yType;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void load(View adView) {
        showLog("will load infoflow ad");
        // The shown view stays the one remove() takes off, so a load is dropped until remove().
        if (isShow.get()) {
            showLog("info flow is show now");
            return;
        }
        this.adView = adView;
        //设置窗口的显示模式
        mWindowMangerlp.format = PixelFormat.RGBA_8888;
        mWindowMangerlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowMangerlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setOnInfoflowListener(OnInfoflowListener onInfoflowListener) {
        this.onInfoflowListener = onInfoflowListener;
    }

    private void setDataToLp() {
        // For example, yType 2 gives BOTTOM | CENTER_HORIZONTAL, while yType 0 or 7 falls through
        // to TOP.
        int verticalGravity = yType == 1 ? Gravity.CENTER_VERTICAL :
                yType == 2 ? Gravity.BOTTOM : Gravity.TOP;
        //窗口的重心
        mWindowMangerlp.gravity = verticalGravity | Gravity.CENTER_HORIZONTAL;
        //窗口的y轴偏移
        mWindowMangerlp.y = offsetY;
    }

    public void show() {
        showLog("will show infoflow ad");
        if (mWindowManager == null || adView == null) {
            return;
        }
        // The atomic switch lets only one show() add the view, so a second call while it is shown
        // does not add the same view to the window again.
        if (!isShow.compareAndSet(false, true)) {
            showLog("info flow is show now");
            return;
        }
        // Gravity and offset are read only here, so setyType() and setOffsetY() must be called
        // before show() to take effect.
        setDataToLp();
        //调用WindowManager方法显现浮动窗口
        mWindowManager.addView(adView, mWindowMangerlp);
    }

    /**
     * The view stays attached and isShow stays true, so show() still refuses until remove() runs.
     */
    public void hide() {
        showLog("will hide infoflow ad");
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void display() {

        showLog("will display infoflow ad");
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is cleared first so show() can work again; only a shown view is taken off the
     * window. adView is dropped, so load() must run before the next show().
     */
    public void remove() {
        showLog("will remove infoflow ad");
        boolean shown = isShow.compareAndSet(true, false);
        if (mWindowManager == null || adView == null) {
            return;
        }
        //删除浮动窗口
        if (shown) {
            mWindowManager.removeView(adView);
        }
        // Cleared even if the view was never shown, so a loaded but unshown view is also
        // discarded.
        adView = null;
    }


    public interface OnInfoflowListener {
        void show();

        void click();
    }
}
