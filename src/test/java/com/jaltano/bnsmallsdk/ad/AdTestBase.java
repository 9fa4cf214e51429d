/*
 * Lets the ad tests call the SDK the way a game does. Each preload or show runs on a worker thread
 * with a new Result that collects the SDK's answers. The other helpers wait for those answers, for
 * started activities and for views in a window. The two waits differ on purpose: idleUntil runs
 * the main looper, while waitOffMain only sleeps, so a test can catch a call that is still pending
 * on the main thread.
 */
package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.SdkTestSupport;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Helpers of the ad tests: a game's ad calls from a worker thread and what they lead to. */
abstract class AdTestBase extends SdkTestSupport {

    /**
     * Server path of the ad obtain request; tests count requests to it to learn that a preload has
     * reached the server.
     */
    static final String OBTAIN = "/light-game-api/ads/obtain-v2";

    /**
     * The extra is built from the id, so "pos_video_csj" carries "extra_pos_video_csj". A test can
     * then check that the load answer echoes the game's own extra.
     */
    static HashMap<String, Object> pos(String adposId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adpos_id", adposId);
        params.put("extra", "extra_" + adposId);
        return params;
    }

    /** Starts a preload as a game does (worker thread) without waiting. */
    Result startLoad(String adposId) {
        // The Result is returned before the worker has run, so the caller can await it or poll its
        // codes while the call is still in flight.
        Result r = new Result();
        onWorker(() -> sdk().loadingAd(activity, pos(adposId), r));
        return r;
    }

    Result load(String adposId) {
        return startLoad(adposId).await(1);
    }

    Result startShow(String adposId) {
        return startShow(pos(adposId));
    }

    Result startShow(HashMap<String, Object> params) {
        Result r = new Result();
        onWorker(() -> sdk().showAd(activity, params, r));
        return r;
    }

    /** The text the SDK shows for a string resource. */
    String text(String name) {
        return activity.getString(UIManager.getString(activity, name));
    }

    /** Waits without running the main looper (nothing the SDK posts there runs meanwhile). */
    static void waitOffMain(BooleanSupplier condition) {
        // Gives up after 20 s of wall-clock time and polls every 5 ms. An interrupt is rethrown
        // unchecked, so the test fails instead of spinning.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next Activity the SDK started, waiting for it. */
    static Intent nextStarted() {
        // Peeks first so the intent stays queued until it exists, then takes it. Taking it removes
        // it, so the next call sees the following start.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The downloaded APK is saved whole and handed to the installer. */
    static void assertInstallerStarted(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data uri's path is read as a local file, so the check passes only when the download
        // was written to disk as app.apk with some bytes in it.
        File apk = new File(install.getData().getPath());
        assertEquals("app.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, parent before children. The root itself counts, the first match in
        // child order wins, and the result is null when nothing in the tree has the type.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        // contentEquals compares characters, so styled or any other CharSequence text matches as
        // long as it reads the same as the plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
