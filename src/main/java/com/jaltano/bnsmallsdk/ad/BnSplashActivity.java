/*
 * Hosts a full-screen splash ad. It reads the ad entity passed in the intent and covers the page
 * with a white placeholder that shows a logo. It then starts a once-a-second countdown and asks
 * BnAdShowHelper to render the ad into its content frame, passing itself as the OnSplashResult
 * listener. Ad events come back through result: a show removes the placeholder and stops the
 * countdown, while an error or close finishes the page. If the countdown runs out while nothing
 * has been shown, the page finishes with a show error, and the final outcome reaches
 * BnAdShowHelper.getSplashResult only once, guarded by isCallBack.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnSplashActivity extends Activity implements OnSplashResult{
    private BnAdV2Entity bnAdV2Entity;
    /**
     * Countdown length in ticks of TIME_SPACE ms. It is replaced by the "limitTime" ad param when
     * that param is present, and reset to 3 if the value is zero or negative.
     */
    private  int limitTime = 3;
    /**
     * Set once the final result has been sent to BnAdShowHelper, so that splashFinish and
     * onDestroy never send a second one.
     */
    private boolean isCallBack = false;
    /**
     * Code and message that onDestroy reports when the page is destroyed before splashFinish has
     * reported; splashShowError and splashClose overwrite them.
     */
    private int defaultCode = 0;
    private String defaultMsg = "开屏页内部错误";
    /**
     * 0 while waiting for the ad, 1 once it is shown, 2 once it errored or closed; the countdown
     * only times out in state 0.
     */
    private int timeState = 0;
    private Handler timeHandler;
    private static final int TIME_SPACE = 1000;
    private FrameLayout contenView;
    private RelativeLayout emptyView;

    /**
     * Each run either decrements limitTime and reschedules itself, or times out at zero. With
     * limitTime 3 and TIME_SPACE 1000, it runs at 1, 2, 3 and 4 seconds, dropping to 2, 1 and 0,
     * and times out on the fourth run.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (limitTime > 0) {
                SmallLog.show("BnSplashActivity","close time "+limitTime);
                limitTime -- ;
                timeHandler.postDelayed(this,TIME_SPACE);
            } else {
                if (timeState == 0 ) {
                    SmallLog.show("BnSplashActivity","limitTime overtime");
                    splashFinish(0, getResources().getString(UIManager.getString(BnSplashActivity.this, BnR.string.bn_tips_ad_show_error)));
                }
            }
        }
    };




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmallLog.show("BnSplashActivity","BnSplashActivity onCreate");
        // A restored instance is not rebuilt: it reports a show error and finishes.
        if (savedInstanceState != null) {
            splashFinish(0, getResources().getString(UIManager.getString(BnSplashActivity.this, BnR.string.bn_tips_ad_show_error)));
            return;
        }
        initData();
        // initData has already reported the error and finished the page: nothing to show.
        if (isFinishing()) {
            return;
        }
        // The handler runs on the main looper, so the countdown ticks and the timeout finish
        // happen on the UI thread.
        timeHandler = new Handler(Looper.getMainLooper());
        contenView = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contenView,layoutParams);
        // The placeholder must be in contenView before openSplashAd draws there. The countdown
        // starts before the ad request, so an ad that never reports still times out.
        initView();
        startCountDown();
        BnAdShowHelper.getInstance().openSplashAd(bnAdV2Entity, contenView,this);
    }

    /**
     * Loads the entity from the "bn_bundle" extra under "ad_data". Each of these ends the page
     * with an intent error: a null intent, a missing bundle (its NullPointerException is caught),
     * an entity without params, or a "limitTime" that is not a numeric String.
     */
    private void initData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                splashFinish(0,getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                return;
            }
            Bundle bundle = intent.getBundleExtra("bn_bundle");
            bnAdV2Entity = (BnAdV2Entity)bundle.getSerializable("ad_data");
            if (bnAdV2Entity == null  || bnAdV2Entity.getParams() == null || bnAdV2Entity.getParams().size() <= 0) {
                SmallLog.show("BnSplashActivity","bnAdEntity data is null or params is null");
                splashFinish(0,getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                return;
            }
            if(bnAdV2Entity.getParams().containsKey("limitTime")){
                limitTime  = Integer.parseInt((String) bnAdV2Entity.getParams().get("limitTime"));
                SmallLog.show("BnSplashActivity","setting limt time "+limitTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("BnSplashActivity","get intent data error, "+e.getMessage());
            splashFinish(0,getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
            return;
        }
        // Runs only on the success path, since every failure above returns. For example, a
        // "limitTime" of "0" or "-5" becomes 3.
        if(limitTime<=0){
            limitTime = 3;
        }
    }

    /**
     * Builds the placeholder: a white full-screen RelativeLayout with a 540 by 540 pixel logo
     * centred along the bottom edge. A failure here is only logged, so the ad still loads without
     * a placeholder.
     */
    private void initView() {
        try {
            SmallLog.show("BnSplashActivity","set empty view");
            emptyView = new RelativeLayout(this);
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setBackgroundColor(Color.parseColor("#ffffff"));
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(UIManager.getDrawable(this,BnR.drawable.test_logo));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(540,540);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            emptyView.addView(imageView,layoutParams);
            contenView.addView(emptyView);
        } catch (Exception e) {
            SmallLog.show("BnSplashActivity","add emptyview error, "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Posts the first tick one TIME_SPACE after the call. It does nothing once closeCountDown has
     * nulled the handler or runnable, or once timeState has left 0.
     */
    private void startCountDown() {
        if (timeHandler != null && timeRunnable != null) {
            if(timeState == 0 ){
                timeHandler.postDelayed(timeRunnable,TIME_SPACE);
            }
        }
    }

    /**
     * Removes pending ticks and nulls both the handler and the runnable, so the countdown cannot
     * be restarted on this instance.
     */
    private void closeCountDown() {
        try {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
            timeRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on AD_SHOW. Setting timeState and cancelling the countdown first keeps the timeout from
     * firing over a visible ad; removing the placeholder then reveals the ad.
     */
    public  void startSplashShow(){
        SmallLog.show("BnSplashActivity","start splash in activity");
        timeState = 1;
        closeCountDown();
        try {
            contenView.removeView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * splashShowError and splashClose differ only in their log line. Both store the result as the
     * destroy default and then finish through splashFinish.
     */
    public  void  splashShowError(int code, String message) {
        SmallLog.show("BnSplashActivity","error splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = message;
        splashFinish(code, message);
    }

    public void splashClose(int code, String message) {
        SmallLog.show("BnSplashActivity","finish splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = message;
        splashFinish(code, message);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmallLog.show("BnSplashActivity","onDestroy in activity, and state is "+timeState);
        // The null check skips closeCountDown when the countdown was never created or has already
        // been cleared.
        if (timeHandler != null) {
            closeCountDown();
        }
        // Covers a destroy that splashFinish never reported, such as the user leaving the page, by
        // reporting defaultCode and defaultMsg.
        if (!isCallBack) {
            BnAdShowHelper.getInstance().getSplashResult(bnAdV2Entity,defaultCode,defaultMsg);
            isCallBack =  true;
        }

    }

    private void splashFinish(int code, String message){
        SmallLog.show("BnSplashActivity","call back to sdk in activity");
        // Only the first result is sent; finish is still called every time.
        if (!isCallBack) {
            BnAdShowHelper.getInstance().getSplashResult(bnAdV2Entity,code,message);
            isCallBack =  true;
        }
        finish();
    }



    @Override
    public void result(int type, String msg) {
        // 0 error, 1 show, 2 close, 3 click
        switch (type) {
            case  Constant.AD_ERROR:
                splashShowError(type, msg);
                break;
            case  Constant.AD_SHOW:
                startSplashShow();
                // Show and click are forwarded directly rather than through splashFinish, so
                // isCallBack stays false and a later close or error is still reported.
                BnAdShowHelper.getInstance().getSplashResult(bnAdV2Entity,type,msg);
                break;
            case Constant.AD_CLOSE:
                splashClose(type, msg);
                break;
            case Constant.AD_CLICK:
                BnAdShowHelper.getInstance().getSplashResult(bnAdV2Entity,type,msg);
                break;
            default:
                break;
        }
    }
}
