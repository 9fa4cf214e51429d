/*
 * Plays one of the SDK's own reward video ads and reports its events to BnVideoManager. onCreate
 * reads the ad from the intent, reports start and builds the views. When the ad has a video url,
 * it wires the VideoView's prepared, completion and error listeners, while BnVideoModel fetches
 * the app icon in parallel. A one-second runnable on a main-looper Handler updates the countdown
 * during play, and pause and resume stop and restart it around a saved position. The flags isShow,
 * isComplete and isCloseReported keep show, completion with reward, and close from being reported
 * twice.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * The SDK's own reward video (adunion 3): plays the video of the ad's bn_adinfo full screen, with
 * a close control at the top and, when the ad has a jump url, a bar with the app's icon, title and
 * a download button at the bottom. Events go to BnVideoManager.bnVideoResult: start when the page
 * opens, load and show when the video is ready and plays, complete and reward when it has played
 * to the end, error when it cannot play, and close (once) when the page closes. The download
 * button goes to BnVideoManager.clickAdButton.
 * Extras: "orientation" ("0" landscape, else portrait) and the Bundle "bn_bundle" holding the
 * AdObtainV2Entity under "ad_data".
 */
public class BnRewardVideoActivity extends Activity {

    private static final String TAG = "BnRewardVideoActivity";

    /**
     * Null when the bundle or its entry is missing or the cast fails. onCreate then reports an
     * error and closes, and buildView adds no bottom bar.
     */
    private AdObtainV2Entity adData;
    private VideoView videoView;
    private TextView tvTime;
    private ImageView ivIcon;
    /**
     * Kept so the download click can pass the icon. It stays null until the icon fetch succeeds,
     * so clickAdButton may receive null.
     */
    private Bitmap iconBitmap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first prepare, so show is reported at most once even if the video prepares again.
     */
    private boolean isShow = false;
    /**
     * Once true, the countdown stops, onResume no longer restarts play, and completion with reward
     * cannot be reported again.
     */
    private boolean isComplete = false;
    /**
     * Shared by closePage and onDestroy so that close is reported at most once, whichever of them
     * runs first.
     */
    private boolean isCloseReported = false;
    /**
     * Where the video stood when the page was paused, so it goes on from there.
     */
    private int pausePosition = -1;

    /**
     * Reschedules itself every second on the main handler until the video completes or its
     * callbacks are removed.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isComplete || videoView == null) {
                return;
            }
            int duration = videoView.getDuration();
            // Until the duration is known, getDuration gives zero or below, so the text is left as
            // it is while the runnable keeps rescheduling.
            if (duration > 0) {
                // Rounds the time left up to whole seconds: duration 30000 and position 12500 give
                // (17500 + 999) / 1000 = 18, and position 30000 gives 0. Math.max keeps the result
                // from going negative if the position runs past the duration.
                int left = Math.max(0, (duration - videoView.getCurrentPosition() + 999) / 1000);
                tvTime.setText(left + "秒后获得奖励");
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void showLog(String msg) {
        SmallLog.show(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLog("onCreate");
        // A page restored by the system has no running ad behind it: it closes without reports.
        if (savedInstanceState != null) {
            // Marking close as reported keeps onDestroy, which this finish leads to, from
            // reporting a close for this page.
            isCloseReported = true;
            finish();
            return;
        }
        // Window features must be requested before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if ("0".equals(intent.getStringExtra("orientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Any failure while reading the extras, such as a wrong type under ad_data, is only logged
        // and leaves adData null.
        try {
            Bundle bundle = intent.getBundleExtra("bn_bundle");
            if (bundle != null) {
                adData = (AdObtainV2Entity) bundle.getSerializable("ad_data");
            }
        } catch (Exception e) {
            showLog("get ad data error " + e.getMessage());
        }
        // Start is reported before the video check, so an ad without a video still reports start,
        // then error, then close.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_START, "视频开始");
        // buildView reads adData, so the extras must be read first.
        setContentView(buildView());
        AdObtainV2Entity.BnAdInfo info = adData == null ? null : adData.getBn_adinfo();
        if (info == null || TextUtils.isEmpty(info.getVideo())) {
            showLog("the ad has no video");
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_ERROR, "视频播放失败，广告视频地址为空");
            // No listener is set on this path; closePage reports close and finishes.
            closePage();
            return;
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoError(what, extra);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener, which would grant the reward.
                return true;
            }
        });
        // Playback does not start here; it starts in onVideoPrepared once the video is prepared.
        videoView.setVideoURI(Uri.parse(info.getVideo()));
        videoView.requestFocus();
        if (!TextUtils.isEmpty(info.getApp_icon())) {
            BnVideoModel.downloadPic(info.getApp_icon(), new OnDownloadPicCallback() {
                @Override
                public void result(int code, Bitmap bitmap) {
                    // The answer arrives on the main looper. It is dropped when the fetch failed
                    // or the page is closing, and ivIcon is null when the ad has no jump url.
                    if (code == 1 && bitmap != null && !isFinishing()) {
                        iconBitmap = bitmap;
                        if (ivIcon != null) {
                            ivIcon.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest: at density 2.75, dp(12) is (int)(33.0 +
        // 0.5) = 33.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Black page: the video in the middle, time and close control on top, the download bar at the
     * bottom.
     */
    private View buildView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dp(12), dp(12), dp(12), dp(12));
        tvTime = new TextView(this);
        tvTime.setTextColor(Color.WHITE);
        tvTime.setTextSize(14);
        // Zero width with weight 1 lets the time text take the free space and pushes the close
        // control to the right edge.
        topBar.addView(tvTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvClose = new TextView(this);
        tvClose.setText("关闭");
        tvClose.setContentDescription("关闭");
        tvClose.setTextColor(Color.WHITE);
        tvClose.setTextSize(14);
        tvClose.setBackgroundColor(Color.parseColor("#80000000"));
        tvClose.setPadding(dp(12), dp(6), dp(12), dp(6));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        topBar.addView(tvClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        final AdObtainV2Entity.BnAdInfo info = adData == null ? null : adData.getBn_adinfo();
        if (info != null && !TextUtils.isEmpty(info.getJump_url())) {
            LinearLayout bottomBar = new LinearLayout(this);
            bottomBar.setOrientation(LinearLayout.HORIZONTAL);
            bottomBar.setGravity(Gravity.CENTER_VERTICAL);
            bottomBar.setBackgroundColor(Color.parseColor("#CC000000"));
            bottomBar.setPadding(dp(12), dp(8), dp(12), dp(8));
            ivIcon = new ImageView(this);
            ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bottomBar.addView(ivIcon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView tvTitle = new TextView(this);
            tvTitle.setText(info.getApp_title());
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(16);
            tvTitle.setPadding(dp(12), 0, dp(12), 0);
            bottomBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button btnDownload = new Button(this);
            btnDownload.setText("立即下载");
            btnDownload.setContentDescription("立即下载");
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An exception from the click is only logged, so a failed download start does
                    // not crash the page.
                    try {
                        BnVideoManager.getInstance().clickAdButton(iconBitmap, info.getApp_title(),
                                info.getJump_url(), info.getPackage_name());
                    } catch (Exception e) {
                        showLog("click download error " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            bottomBar.addView(btnDownload, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return root;
    }

    private void onVideoPrepared() {
        showLog("video prepared");
        // A prepare that arrives after the page began finishing is ignored, so nothing plays and
        // nothing is reported.
        if (isFinishing()) {
            return;
        }
        // Load is reported on every prepare, show only on the first.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_LOAD, "视频加载成功");
        videoView.start();
        if (!isShow) {
            isShow = true;
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_SHOW, "视频展示");
        }
        // Removing before posting keeps a single countdown chain running.
        handler.removeCallbacks(timeRunnable);
        handler.post(timeRunnable);
    }

    private void onVideoComplete() {
        showLog("video complete");
        if (isComplete) {
            return;
        }
        isComplete = true;
        handler.removeCallbacks(timeRunnable);
        tvTime.setText("已获得奖励");
        // Completion and reward are always reported together, in this order.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_COMPLE, "视频播放完成");
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_REWARDVERIFY, "获得奖励");
    }

    private void onVideoError(int what, int extra) {
        showLog("video error " + what + " " + extra);
        // An error does not close the page and reports no reward; close is reported when the user
        // leaves.
        handler.removeCallbacks(timeRunnable);
        tvTime.setText("视频播放失败");
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_ERROR,
                "视频播放失败（" + what + "，" + extra + "）");
    }

    /**
     * Reports the close once and leaves the page.
     */
    private void closePage() {
        // Close is reported before finish, so it reaches BnVideoManager ahead of onDestroy.
        reportClose();
        finish();
    }

    private void reportClose() {
        if (isCloseReported) {
            return;
        }
        isCloseReported = true;
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CLOSE, "关闭视频");
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePage instead of the default finish, so close is reported at once.
        closePage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing; otherwise it stays -1 and onResume does
        // nothing.
        if (videoView != null && videoView.isPlaying()) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        handler.removeCallbacks(timeRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play restarts only for a video that was already shown, is not yet complete, and was
        // paused while playing. Before the first prepare, starting is left to onVideoPrepared.
        if (videoView != null && isShow && !isComplete && pausePosition >= 0) {
            videoView.seekTo(pausePosition);
            pausePosition = -1;
            videoView.start();
            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLog("onDestroy");
        // Removing all callbacks stops the countdown, so it cannot touch the views of a destroyed
        // page.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Reports close if the page ends by a path that skipped closePage.
        reportClose();
    }
}
