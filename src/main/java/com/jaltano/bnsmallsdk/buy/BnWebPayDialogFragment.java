/*
 * Shows a full-screen dialog holding a BnWebView that loads a payment page and turns how the page
 * ends into a result code. init builds the views, resets the retry counter and calls loadUrl; a
 * load error on the base url or a timeout reloads once, and the next one closes as failure. The
 * web view's intercept callbacks either set resultCode and close (interceptClos), load a url into
 * a second web view (interceptGo), or check for the app's WXEntryActivity and query a content
 * provider with the request's values (interceptFromWxMini). onDismiss maps resultCode to the codes
 * passed to OnPayDialogResult and detaches the web view listeners.
 */
package com.jaltano.bnsmallsdk.buy;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过webview展示的弹窗
 */
public class BnWebPayDialogFragment extends BaseDialogFragment implements BnWebView.OnBnInterceptListener, BnWebView.OnInterceptLifeListener, BnWebView.OnHttpInterceptListener, BnWebView.OnFileChoseListener {

    private RelativeLayout rlTitle;
    private FrameLayout flContent;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivRefresh;
    private TextView tvTitle;
    private String url;
    private BnWebView bnWebView;
    /**
     * Internal values are -1 (nothing set), 0 (cancel), 1 (success) and 2 (failure); onDismiss
     * maps them to 1, 1, 2 and 4 for the caller.
     */
    private int resultCode = -1;// 结果值
    private int intentWxState = 0;// 开启微信的状态
    /**
     * Compared with "1" in onPageRealFinish; when it matches, the title bar slides in once and the
     * flag goes back to "0".
     */
    private String showNav = "0";// 是否展示标题栏
    public static final int PAY_CANCEL = 1;// 支付取消
    public static final int PAY_SUCCESS = 2;// 支付成功
    public static final int PAY_ERROR = 4;// 支付失败

    public static BnWebPayDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnWebPayDialogFragment bnWebPayDialogFragment = new BnWebPayDialogFragment();
        bnWebPayDialogFragment.setArguments(args);
        return bnWebPayDialogFragment;
    }

    private void showLog(String msg) {
        SmallLog.show("BnWebPayDialogFragment", msg);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_barwebview);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // A transparent window background leaves only the layout's own views visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A back press only marks the result as cancel and returns false, so the
                    // dialog still handles back and dismisses; onDismiss then reports the cancel.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        resultCode = 0;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initData();
        loadUrl();
    }

    /**
     * 加载url
     */
    public void loadUrl() {
        try {
            // The progress listener is set again on each call, including the reloads started from
            // the error and timeout callbacks.
            bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    showLog("this progress is start " + times);
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    showLog("this progress is finish " + times);
                }

                @Override
                public void onPageRealFinish(WebView webView) {
                    showLog("this progress is realfinish " + times + "   " + webView.getUrl());
                    if ("1".equals(showNav)) {
                        showTitleLayout();
                        showNav = "0";
                    }
                }

                @Override
                public void onPageError(WebView webview) {
                    // The current url is URL-decoded before it is compared with the base url; if
                    // decoding throws, the raw url is compared instead.
                    String curUrl = webview.getUrl();
                    try {
                        curUrl = URLDecoder.decode(webview.getUrl(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLog("this progress is error: " + times + "   the url is: " + curUrl + " the base url is:" + url);
                    // Only errors on the base page use up the retry; errors on other pages just
                    // show a toast. Example: first error with times 0 reloads and sets times to 1;
                    // the next error sets resultCode 2 and closes, so onDismiss reports 4.
                    if (url != null && url.equals(curUrl)) {
                        if (times == 0) {
                            loadUrl();
                            times++;
                        } else {
                            resultCode = 2;
                            ToastUtils.show("页面加载失败");
                            onClose();
                        }
                    } else {
                        ToastUtils.show("页面加载失败");
                    }
                }

                @Override
                public void onPageTimeOut() {
                    showLog("this progress is timeout " + times);
                    // Timeouts share the same counter as errors, so one error followed by one
                    // timeout also ends in failure.
                    if (times == 0) {
                        loadUrl();
                        times++;
                    } else {
                        resultCode = 2;
                        ToastUtils.show("页面加载超时");
                        onClose();
                    }
                }
            });
            bnWebView.getWebView().loadUrl(url);
        } catch (Exception e) {
            showLog("loadUrl error: " + e.toString());
            e.printStackTrace();
            onClose();
        }

    }

    /**
     * Reset only in initData, so each dialog gets one reload across both errors and timeouts.
     */
    private int times;// 重试次数

    public void setData(String url) {
        this.url = url;
    }

    private OnPayDialogResult onPayDialogResult;

    public interface OnPayDialogResult {
        void onResult(int resultCode, String msg);
    }

    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }

    private void initView() {
        // Stretches the dialog window to fill the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        rlTitle = (RelativeLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_rl_title));// 顶部标题栏
        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));// 内容框
        ivBack = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_back));// 返回
        ivClose = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_close));// 关闭
        ivRefresh = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_update));// 刷新
        tvTitle = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_title));// 标题栏
        // Close and refresh stay hidden, and the title bar appears only through showTitleLayout.
        ivClose.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button counts as a cancel only once the web view exists.
                if (bnWebView != null) {
                    resultCode = 0;// 支付取消
                    onClose();
                }
            }
        });
        bnWebView = new BnWebView(getActivity());
        bnWebView.setFragment(this);
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setOnInterceptLifeListener(this);
        bnWebView.setOnHttpInterceptListener(this);
        bnWebView.setOnFileChoseListener(this);
        // Timeout passed to BnWebView; when it expires, onPageTimeOut above is called.
        bnWebView.setTimeOut(20000);
        bnWebView.getWebView().setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.addView(bnWebView.getWebView());
    }

    private void initData() {
        times = 0;
    }

    @Override
    public void interceptClos(int result) {
        showLog("intercept the pay result is " + result);
        this.resultCode = result;
        onClose();
    }

    @Override
    public void interceptGo(String url, String referer) {
        // The second web view gets only the intercept listener and is not added to this dialog's
        // layout. The url and referer are URL-decoded, and the referer is sent as a Referer header
        // when present; a decoding failure is printed and nothing is loaded.
        BnWebView bw = new BnWebView(getActivity());
        bw.setOnBnInterceptListener(this);
        bw.setScrollShow(false);
        if (!TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    bw.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                try {
                    String urlDe = URLDecoder.decode(url, "UTF-8");
                    bw.getWebView().loadUrl(urlDe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptFromWxMini(String[] result) {
        // Indexes 2 to 4 are read below, so at least five parts are needed; shorter input is
        // ignored and the dialog stays open.
        if (result.length < 5) {// 数量小于五，不合法
            showLog("get results size is have empty");
            return;
        }
        boolean installWeIns = false;
        try {
            // Checks by reflection that the host app has its wxapi.WXEntryActivity class; if the
            // lookup throws, the dialog closes as failure.
            String className = getActivity().getPackageName() + ".wxapi.WXEntryActivity";// 获取微信回调页面类
            showLog("WXEntryActivity path: " + className);
            Class.forName(className);
            installWeIns = true;// 找到微信回调页面
        } catch (Exception e) {
            e.printStackTrace();
            installWeIns = false;
            showLog("can not find WXEntryActivity");
        }

        if (!installWeIns) { // 没有找到微信回调页面
            resultCode = 2;
            onClose();
            return;
        }
        // The content Uri is stored Base64-encoded and decoded here before parsing.
        String baseUrl = "Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=";
        String parmUrl = new String(Base64.decode(baseUrl.getBytes(), Base64.DEFAULT));
        Uri uriObj = Uri.parse(parmUrl);
        String appid = result[2];
        String hostId = result[3];
        String path = "pages/payment/result?tokenid=" + result[4] + "&isBack=1";// 跳转路径
        String flag = "0";
        // The four values go in as selection arguments; the query is made only for its side
        // effect, the cursor is just closed, and the dialog stays open.
        Cursor cursor = getActivity().getContentResolver().query(uriObj, null, null, new String[]{appid, hostId, path, flag}, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The empty methods below are no-op implementations required by the BnWebView listener
     * interfaces.
     */
    @Override
    public void interceptChgpwd(String url) {

    }

    @Override
    public void beforeActivon(String url) {

    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void getFile(ValueCallback uploadMsg) {

    }

    /**
     * 展示标题栏
     */
    private void showTitleLayout() {
        // Slides the title bar up from one bar height below its place to its final position over
        // 500 ms.
        TranslateAnimation showTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showTranslateAnimation.setDuration(500);
        rlTitle.startAnimation(showTranslateAnimation);
        rlTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onPayDialogResult != null) {// 支付监听
            if (resultCode == 0) {// 取消支付
                onPayDialogResult.onResult(1, "取消支付");// 取消支付
                ToastUtils.show("取消支付");
            } else if (resultCode == 1) {// 支付成功
                onPayDialogResult.onResult(2, "支付成功");
                ToastUtils.show("支付成功");
            } else if (resultCode == 2) {// 支付失败
                onPayDialogResult.onResult(4, "支付失败");// 支付失败
                ToastUtils.show("支付失败");
            } else if (resultCode == -1) {// 其他
                onPayDialogResult.onResult(1, "");
            }
        } else {
            showLog("the onPayDialogResult is null");
            ToastUtils.show("支付异常");
        }
        // Detaches the listeners so web view callbacks that arrive after dismissal no longer reach
        // this fragment.
        bnWebView.cancelAllListener();
    }

    @Override
    protected int getStyleId() {
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
