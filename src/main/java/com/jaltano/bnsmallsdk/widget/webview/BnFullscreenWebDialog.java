/*
 * newInstance attaches an empty arguments Bundle so setData and setIsHideBar can write into it
 * before the dialog is shown, and the stored url and bar flag come back when the fragment is
 * re-created. onCreate picks a fullscreen or normal no-title theme from the flag, onCreateView
 * builds the layout in code and starts loading, and onStart stretches the window to the whole
 * screen. http and https links stay in the WebView, other schemes go to an outside app, and
 * onDestroyView tears the WebView down.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Full-screen page of a web ad: a WebView showing the url, a progress line while it loads and a
 * close control. Back goes back in the page's history, then closes.
 */
public class BnFullscreenWebDialog extends DialogFragment {

    private static final String TAG = "BnFullscreenWebDialog";
    private static final String KEY_URL = "url";
    private static final String KEY_HIDE_BAR = "is_hide_bar";

    private WebView webView;
    private ProgressBar progressBar;

    public static BnFullscreenWebDialog newInstance() {
        BnFullscreenWebDialog dialog = new BnFullscreenWebDialog();
        // Without this Bundle, getArguments() in setData and setIsHideBar would be null.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    private void showLog(String msg) {
        SmallLog.show(TAG, msg);
    }

    /**
     * The page to show.
     */
    public void setData(String url) {
        // Read once in onCreateView, so it must be set before the dialog builds its view.
        getArguments().putString(KEY_URL, url);
    }

    /**
     * 1 hides the system status bar while the page shows; any other value keeps it.
     */
    public void setIsHideBar(int isHideBar) {
        getArguments().putInt(KEY_HIDE_BAR, isHideBar);
    }

    private boolean isHideBar() {
        // No arguments or no key reads as 0, which keeps the bar.
        return getArguments() != null && getArguments().getInt(KEY_HIDE_BAR, 0) == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog exists, so the theme choice applies when onCreateDialog builds
        // it.
        setStyle(STYLE_NO_TITLE, isHideBar() ? android.R.style.Theme_Light_NoTitleBar_Fullscreen
                : android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up, so the dialog's own cancel never runs, and
                // it acts once, on the up event; other keys return false and pass on.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                // After onDestroyView webView is null, so a late back just closes.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Allows state loss so closing still works after the host's state has been
                    // saved.
                    dismissAllowingStateLoss();
                }
                return true;
            }
        });
        return dialog;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 2.75 is 8.25 + 0.5, giving 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);

        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Only the String overload is overridden; openOutside decides whether the WebView keeps
        // the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLog("page started " + url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLog("page finished " + url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar tracks 0 to 100 and hides at 100, so both onProgressChanged and
                // onPageFinished can hide it.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The WebView fills the root; views added after it are drawn on top of it.
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // A 3 dp strip along the top edge, above the page.
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(3), Gravity.TOP));

        TextView tvClose = new TextView(getActivity());
        tvClose.setText("关闭");
        tvClose.setContentDescription("关闭");
        tvClose.setTextColor(Color.WHITE);
        tvClose.setTextSize(14);
        // Half-transparent black behind the white text, so it stays readable on any page.
        tvClose.setBackgroundColor(Color.parseColor("#80000000"));
        tvClose.setPadding(dp(12), dp(6), dp(12), dp(6));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // 12 dp below the top edge and 12 dp in from the right.
        closeParams.topMargin = dp(12);
        closeParams.rightMargin = dp(12);
        root.addView(tvClose, closeParams);

        // Loading starts only after the progress bar exists, because the page callbacks above use
        // it; an empty or missing url leaves a blank page.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        showLog("load url " + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }

    /**
     * http(s) pages stay in the WebView; other schemes (market://, an app's own) go to the app
     * that handles them.
     */
    private boolean openOutside(String url) {
        // Null and http/https URLs return false, keeping the load in the WebView.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the outside app open as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            showLog("open url outside error " + e.getMessage());
        }
        // True even when no app could open it, so the WebView never tries to load a non-web
        // scheme.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog window exists once super.onStart has run, so the full-screen size is set
            // here.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (isHideBar()) {
                // FLAG_FULLSCREEN on the window as well as the fullscreen theme chosen in
                // onCreate.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Stopped and detached from its parent before destroy; nulling the field lets the back
            // handler see it is gone.
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
