/*
 * Builds one JavaScript-enabled WebView and routes its navigation through interceptUrl, which lets
 * http and https load in place, hands the SDK scheme to interceptBn and sends any other scheme to
 * openOutside. Page events update isLoading and isError and feed OnProgressListener; onPageStarted
 * arms a main-looper timeout that onPageFinished, onReceivedError or cancelAllListener disarm.
 * Every listener is checked for null before use, so callers set only those they need and
 * cancelAllListener can drop them all.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.net.URLDecoder;

/**
 * 封装 WebView：页面进度与超时回调，拦截 SDK 自有协议（Constant.INTERCEPT 开头）：
 * f23ed13e://pclose/{0取消|1成功|2失败}、f23ed13e://go/{URL编码地址}/{URL编码Referer}、
 * f23ed13e://wftmini/{appid}/{hostId}/{tokenid}、f23ed13e://chgpwd/{URL编码地址}、f23ed13e://fly/{URL编码地址}；
 * http/https 页面在本 WebView 中加载，其他协议（weixin://、alipays:// 等）交给对应的应用打开。
 */
public class BnWebView {

    private Activity activity;
    private Fragment fragment;
    private WebView webView;
    private OnBnInterceptListener onBnInterceptListener;
    private OnInterceptLifeListener onInterceptLifeListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnFileChoseListener onFileChoseListener;
    private OnProgressListener onProgressListener;
    private int timeOut = 0;// 页面加载超时时长（毫秒），0 不限制
    private boolean isLoading = false;// 页面是否加载中
    private boolean isError = false;// 当前页面是否加载失败
    /**
     * Main-looper handler, so the timeout runs on the UI thread like the WebView callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards a run already overtaken: once finish, error or cancelAllListener has cleared
            // isLoading, a late firing does nothing.
            if (!isLoading) {
                return;
            }
            isLoading = false;
            showLog("page load time out");
            if (fragment != null && !fragment.isAdded()) {
                return;
            }
            if (onProgressListener != null) {
                onProgressListener.onPageTimeOut();
            }
        }
    };

    public BnWebView(Activity activity) {
        this.activity = activity;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for pages loaded here; wide viewport with overview
        // mode fits the page width to the view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new BnWebViewClient());
        webView.setWebChromeClient(new BnWebChromeClient());
    }

    private void showLog(String msg) {
        SmallLog.show("BnWebView", msg);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 所在的弹窗：弹窗移除后不再回调超时，外部应用通过它打开
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnInterceptLifeListener(OnInterceptLifeListener onInterceptLifeListener) {
        this.onInterceptLifeListener = onInterceptLifeListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    public void setOnFileChoseListener(OnFileChoseListener onFileChoseListener) {
        this.onFileChoseListener = onFileChoseListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * 页面开始加载后，超过该时长（毫秒）未完成则回调 onPageTimeOut
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setScrollShow(boolean isShow) {
        webView.setVerticalScrollBarEnabled(isShow);
        webView.setHorizontalScrollBarEnabled(isShow);
    }

    /**
     * 取消所有回调和超时计时
     */
    public void cancelAllListener() {
        // Removing the pending timeout and clearing isLoading means no onPageTimeOut can follow;
        // later page events still run but reach no listener.
        handler.removeCallbacks(timeOutRunnable);
        isLoading = false;
        onBnInterceptListener = null;
        onInterceptLifeListener = null;
        onHttpInterceptListener = null;
        onFileChoseListener = null;
        onProgressListener = null;
    }

    /**
     * @return true 已拦截，false 由 WebView 加载
     */
    private boolean interceptUrl(String url) {
        showLog("intercept url " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the prefix checks use the lower-cased copy; the original url is what gets passed
        // on.
        String lower = url.toLowerCase();
        if (lower.startsWith(Constant.INTERCEPT)) {
            interceptBn(url);
            return true;
        }
        // Web pages return false so the WebView loads them itself; the listener is only told and
        // can't block the load.
        if (lower.startsWith(Constant.HTTP + "://") || lower.startsWith(Constant.HTTPS + "://")) {
            if (onHttpInterceptListener != null) {
                onHttpInterceptListener.interceptHttp(url);
            }
            return false;
        }
        // Any other scheme leaves the WebView, and returning true keeps the WebView from trying to
        // load it.
        openOutside(url);
        return true;
    }

    /**
     * SDK 自有协议：[0] 协议标记，[1] 动作，[2...] 参数
     */
    private void interceptBn(String url) {
        if (onInterceptLifeListener != null) {
            // Called for every SDK-scheme URL, before it is even checked for an action.
            onInterceptLifeListener.beforeActivon(url);
        }
        String[] arrays = url.split("[:/]+");
        // A bare prefix with nothing after it has no action and is ignored after the life
        // callback.
        if (arrays.length < 2) {
            showLog("intercept url has no action");
            return;
        }
        // The first argument, or empty when the URL stops at the action.
        String param = arrays.length > 2 ? arrays[2] : "";
        switch (arrays[1]) {
            case Constant.COLOSE_WEB:
                // A missing or non-numeric argument leaves 0, so a close action with no argument
                // still reports 0.
                int result = 0;// 默认取消
                try {
                    result = Integer.parseInt(param);
                } catch (Exception e) {
                    showLog("intercept close result error " + param);
                }
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptClos(result);
                }
                break;
            case Constant.GO_WEB:
                if (onBnInterceptListener != null) {
                    // Address and referer are passed still encoded; the referer is empty when
                    // absent.
                    onBnInterceptListener.interceptGo(param, arrays.length > 3 ? arrays[3] : "");
                }
                break;
            case Constant.WFTMINI:
                if (onBnInterceptListener != null) {
                    // Gets the whole split array, including the scheme at [0] and the action at
                    // [1], so its parameters start at [2].
                    onBnInterceptListener.interceptFromWxMini(arrays);
                }
                break;
            case Constant.CHGPWD_WEB:
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptChgpwd(param);
                }
                break;
            case Constant.FLY_WEB:
                try {
                    // Unlike the go action, this argument is decoded here before opening; a bad
                    // encoding is logged and nothing opens.
                    openOutside(URLDecoder.decode(param, "utf-8"));
                } catch (Exception e) {
                    showLog("intercept fly error " + e.getMessage());
                }
                break;
            default:
                showLog("intercept unknown action " + arrays[1]);
                break;
        }
    }

    /**
     * 由对应的应用（微信、支付宝、浏览器）打开
     */
    private void openOutside(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Prefers an attached fragment; otherwise launches from the activity given to the
            // constructor.
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Covers a URL no installed app handles; the user gets a toast instead of a crash.
            showLog("open outside error " + e.getMessage());
            ToastUtils.show("未找到可打开该页面的应用");
        }
    }

    private class BnWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload taking a request object; both overloads share interceptUrl so old and
            // new API levels behave alike.
            return interceptUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return interceptUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page resets the flags and restarts the timer, so a previous page's error or
            // timeout doesn't carry over.
            isLoading = true;
            isError = false;
            handler.removeCallbacks(timeOutRunnable);
            // With timeOut 0 or less no timer is set; e.g. 8000 fires onPageTimeOut 8 s after this
            // start unless finish or error comes first.
            if (timeOut > 0) {
                handler.postDelayed(timeOutRunnable, timeOut);
            }
            if (onProgressListener != null) {
                onProgressListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;
            handler.removeCallbacks(timeOutRunnable);
            if (onProgressListener != null) {
                // onPageFinished reaches the listener for every finished page, failed ones
                // included; isError decides whether onPageRealFinish follows.
                onProgressListener.onPageFinished(view, url);
                // 加载完成且没有出错
                if (!isError) {
                    onProgressListener.onPageRealFinish(view);
                }
            }
        }

        /**
         * Main-frame errors only: on API 23+ the framework forwards main-frame errors here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLog("page error " + errorCode + " " + description);
            // Marks the page failed so the coming onPageFinished skips onPageRealFinish, and stops
            // the timer so onPageTimeOut can't follow onPageError.
            isError = true;
            isLoading = false;
            handler.removeCallbacks(timeOutRunnable);
            if (onProgressListener != null) {
                onProgressListener.onPageError(view);
            }
        }
    }

    private class BnWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means the listener now owns filePathCallback and must answer it;
            // without a listener, false lets the WebView cancel the chooser.
            if (onFileChoseListener != null) {
                onFileChoseListener.getFile(filePathCallback);
                return true;
            }
            return false;
        }
    }

    /**
     * SDK 自有协议的拦截回调
     */
    public interface OnBnInterceptListener {
        /**
         * @param result 0 取消，1 成功，2 失败
         */
        void interceptClos(int result);

        void interceptGo(String url, String referer);

        void interceptFromWxMini(String[] result);

        void interceptChgpwd(String url);
    }

    /**
     * 处理 SDK 自有协议之前回调
     */
    public interface OnInterceptLifeListener {
        void beforeActivon(String url);
    }

    /**
     * 将要加载 http/https 页面
     */
    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    /**
     * 页面选择文件
     */
    public interface OnFileChoseListener {
        /**
         * Receives the WebView's Uri[] callback untyped.
         */
        void getFile(ValueCallback uploadMsg);
    }

    /**
     * Page events on the main thread: started, finished, finished without error, main-frame error,
     * and timeout after setTimeOut's delay.
     */
    public interface OnProgressListener {
        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onPageRealFinish(WebView webView);

        void onPageError(WebView webView);

        void onPageTimeOut();
    }
}
