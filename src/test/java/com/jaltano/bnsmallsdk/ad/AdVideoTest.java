/*
 * Checks reward and full-screen video ads end to end through the SDK's load and show calls,
 * reading the codes each Result collects. A good preload answers 5, and a reward video shown
 * through a network answers 1, 4, 2. The tests also cover the SDK's own video page, which is
 * driven through its VideoView listeners, and the daily stats upload that follows the ads. Further
 * tests cover the count-down that picks a loaded ad and the calls the SDK must refuse with 0 and a
 * message. The static TTObConfig.playerSkips flag is shared across tests, so it is reset after
 * each one.
 */
package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.facebook.FacebookAdManager;
import com.jaltano.bnsmallsdk.ad.google.GoogleAdManager;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdProcess;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.utils.BnCountDownUtils;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.ttshell.sdk.api.config.TTObConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** Reward and full-screen videos, and the calls that must be refused. */
public class AdVideoTest extends AdTestBase {

    /**
     * Runs after every test, failed ones included, so a skip set by one test never reaches the
     * next.
     */
    @After
    public void resetPlayer() {
        TTObConfig.playerSkips = false;
    }

    @Test
    public void rewardVideoThroughCsjAndGdtAndTheActionsReachTheDailyStats() throws Exception {
        initSdk();
        // Each position is preloaded and then shown. These reward positions report ad_type "1",
        // and ad_id and extra echo what the game sent.
        for (String adpos : Arrays.asList("pos_video_csj", "pos_video_gdt")) {
            Result load = load(adpos);
            assertEquals(adpos + " " + load.json(), 5, load.code());
            assertEquals("1", load.get("ad_type"));
            assertEquals(adpos, load.get("ad_id"));
            assertEquals("extra_" + adpos, load.get("extra"));

            // The show is expected to answer three times, in the order 1, 4, 2.
            Result show = startShow(adpos).await(3);
            assertEquals(adpos + " " + show.jsons, Arrays.asList(1, 4, 2), show.codes);
            assertEquals(adpos, show.get("ad_id"));
        }

        // The queue sends only entries older than 120 s.
        System.setProperty("bnsdk.time.offset", "200");
        BnQueueFileManager.getInstance().upload();
        Set<String> actions = new HashSet<>();
        // The set is rebuilt from all uploads on each poll and keyed "adpos:st". Eight pairs is
        // two positions times the four actions req, load, view and reward checked below.
        idleUntil(() -> {
            actions.clear();
            for (Map<String, String> up : server.dailyUploads()) {
                try {
                    JSONObject entry = new JSONObject(up.get("content"));
                    actions.add(entry.optString("adpos_id") + ":" + entry.optString("st"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return actions.size() >= 8;
        });
        for (String adpos : Arrays.asList("pos_video_csj", "pos_video_gdt")) {
            for (String st : Arrays.asList("req", "load", "view", "reward")) {
                assertTrue(adpos + ":" + st + " in " + actions, actions.contains(adpos + ":" + st));
            }
        }
    }

    @Test
    public void eachNetworkHasItsOwnSwitch() throws Exception {
        // The switch is read from the app's meta-data, so it is turned off before initSdk. Only
        // CSJ is disabled, and the GDT position must still load and show.
        Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).metaData;
        meta.putBoolean("BN_SWITCH_CSJ_SDK", false);
        setMetaData(meta);
        initSdk();
        assertEquals(5, load("pos_video_gdt").code());
        assertEquals(Arrays.asList(1, 4, 2), startShow("pos_video_gdt").await(3).codes);
        // With its switch off, the CSJ position answers 0 with the no-ad-function text rather than
        // a load error.
        Result csj = startShow("pos_video_csj").await(1);
        assertEquals(0, csj.code());
        assertEquals(text(BnR.string.bn_tips_no_ad_function), csj.get("msg"));
    }

    @Test
    public void rewardVideoOnTheSdksOwnPage() {
        initSdk();
        assertEquals(5, load("pos_video_bn").code());
        Result show = startShow("pos_video_bn");
        // This position starts BnRewardVideoActivity instead of answering at once. The test builds
        // that page from the started intent and runs it itself.
        Intent intent = nextStarted();
        assertEquals(BnRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        BnRewardVideoActivity page = Robolectric.buildActivity(BnRewardVideoActivity.class, intent).setup().get();
        VideoView video = find(page.getWindow().getDecorView(), VideoView.class);
        ShadowVideoView player = shadowOf(video);
        assertEquals(server.baseUrl() + "/files/video.mp4", player.getVideoURIString());
        ImageView icon = find(page.getWindow().getDecorView(), ImageView.class);
        // The page's first ImageView gets its picture asynchronously, so the test idles until a
        // drawable is set.
        idleUntil(() -> icon.getDrawable() != null);

        // Firing the prepared listener by hand is how the test makes the player ready; the first
        // answer, 1, comes only after it.
        player.getOnPreparedListener().onPrepared(null);
        show.await(1);
        assertEquals(1, show.code());

        // A second video while this one shows is refused.
        Result second = startShow("pos_video_gdt").await(1);
        assertEquals(0, second.code());
        assertEquals(text(BnR.string.bn_tips_show_ad_now), second.get("msg"));

        // Completion brings the second answer, 4. The download click then adds 3 and the close
        // adds 2, which gives the list checked at the end.
        player.getOnCompletionListener().onCompletion(null);
        show.await(2);
        // The download button: click, monitor url, APK fetched.
        findText(page.getWindow().getDecorView(), "立即下载").performClick();
        show.await(3);
        assertInstallerStarted(nextStarted());
        // The first monitor hit carries this position's id, so the download click was reported for
        // the right ad.
        assertEquals("pos_video_bn", server.monitorHits().get(0).get("adpos_id"));

        findText(page.getWindow().getDecorView(), "关闭").performClick();
        show.await(4);
        assertEquals(show.jsons.toString(), Arrays.asList(1, 4, 3, 2), show.codes);
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadResultPassesOverAFirstAdWithoutData() {
        // The cache holds two obtain entries and end is called twice: first with an empty entity,
        // then with one set up and marked AD_LOAD_SUCCESS. The callback must receive the loaded
        // one, so an ad without data cannot win just by ending first.
        BnAdProcess process = new BnAdProcess();
        process.setHttpAdCache(Arrays.asList(new AdObtainV2Entity(), new AdObtainV2Entity()));
        List<BnAdV2Entity> result = new ArrayList<>();
        BnCountDownUtils countDown = new BnCountDownUtils(process, result::add);
        BnAdV2Entity loaded = new BnAdV2Entity();
        loaded.setData("pos_video_csj", null, new Gson().fromJson("{\"type\":1,\"price_attribute\":2}", AdObtainV2Entity.class));
        loaded.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
        countDown.end(new BnAdV2Entity());
        countDown.end(loaded);
        idleUntil(() -> !result.isEmpty());
        assertSame(loaded, result.get(0));
    }

    @Test
    public void fullScreenVideoShowsClosesAndSkips() {
        initSdk();
        Result load = load("pos_full_csj");
        assertEquals(5, load.code());
        // Full-screen positions report ad_type "6" and answer only 1 and 2, without the 4 that
        // reward videos send.
        assertEquals("6", load.get("ad_type"));
        assertEquals(Arrays.asList(1, 2), startShow("pos_full_csj").await(2).codes);

        // With the player set to skip, a 6 appears between the start and close answers.
        TTObConfig.playerSkips = true;
        // Shown without a preload: loaded on the way.
        Result skipped = startShow("pos_full_csj").await(3);
        assertEquals(skipped.jsons.toString(), Arrays.asList(1, 6, 2), skipped.codes);
    }

    @Test
    public void wrongCallsAnswerZeroWithTheirMessage() {
        // Before init: the game has asked for its permissions, init has not run.
        grantPermissions();
        // Permissions are granted and requested, so init is the only step missing. Load and show
        // then both answer 0 with the no-init text.
        sdk().onRequestRunPermission(activity, PERMISSIONS, new Result());
        Result early = load("pos_video_csj");
        assertEquals(0, early.code());
        assertEquals(text(BnR.string.bn_tips_no_init), early.get("msg"));
        Result earlyShow = startShow("pos_video_csj").await(1);
        assertEquals(0, earlyShow.code());
        assertEquals(text(BnR.string.bn_tips_no_init), earlyShow.get("msg"));

        initSdk();
        // An empty position id is refused by both calls, each with the empty-id message.
        Result noId = load("");
        assertEquals(0, noId.code());
        assertEquals(text(BnR.string.bn_tips_adid_cannot_null), noId.get("msg"));
        Result noIdShow = startShow("").await(1);
        assertEquals(0, noIdShow.code());
        assertEquals(text(BnR.string.bn_tips_adid_cannot_null), noIdShow.get("msg"));

        // A second preload while the first waits for the server.
        Result first = startLoad("pos_video_csj");
        // Waiting off the main looper lets the second preload start once the obtain request has
        // reached the server. Meanwhile nothing the SDK posted to the main thread has run.
        waitOffMain(() -> server.requests(OBTAIN).size() == 1);
        Result again = startLoad("pos_video_csj");
        waitOffMain(() -> !again.codes.isEmpty());
        assertEquals(0, again.code());
        assertEquals("当前广告正在加载，请勿重复加载", again.get("msg"));
        assertEquals(5, first.await(1).code());

        // A second show before the first has answered.
        Result shown = new Result();
        Result twice = new Result();
        // Both shows run back to back on one worker, so the second is made before the first has
        // answered.
        onWorker(() -> {
            sdk().showAd(activity, pos("pos_video_csj"), shown);
            sdk().showAd(activity, pos("pos_video_csj"), twice);
        });
        waitOffMain(() -> !twice.codes.isEmpty());
        assertEquals(0, twice.code());
        assertEquals("当前广告正在播放，请勿重复播放广告", twice.get("msg"));
        assertEquals(Arrays.asList(1, 4, 2), shown.await(3).codes);
    }

    @Test
    public void ownVideoWithoutAnActivityIsRefusedAndTheNextShowGoesOn() {
        initSdk();
        assertEquals(5, load("pos_video_bn").code());
        Result noActivity = new Result();
        // With a null activity the own-video show answers 0 with the show-error text. The next
        // show with an activity must still start the page, so the failure leaves nothing busy
        // behind.
        onWorker(() -> sdk().showAd(null, pos("pos_video_bn"), noActivity));
        assertEquals(0, noActivity.await(1).code());
        assertEquals(text(BnR.string.bn_tips_ad_show_error), noActivity.get("msg"));
        startShow("pos_video_bn");
        assertEquals(BnRewardVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loadingAdReturnsToItsCallerOnTheMainThreadAndOnAWorker() throws Exception {
        initSdk();
        Result onMain = new Result();
        AtomicBoolean returned = new AtomicBoolean();
        // Run by the main looper: fails if a loop nested in loadingAd runs it.
        new Handler(Looper.getMainLooper()).post(() -> assertTrue("main thread held", returned.get()));
        // Called on the test thread itself; returned turns true only once loadingAd has come back.
        sdk().loadingAd(activity, pos("pos_video_csj"), onMain);
        returned.set(true);
        assertEquals(5, onMain.await(1).code());

        Result onWorker = new Result();
        Thread worker = new Thread(() -> sdk().loadingAd(activity, pos("pos_video_gdt"), onWorker));
        worker.start();
        assertEquals(5, onWorker.await(1).code());
        // The join is bounded at 5 s, and a dead thread proves loadingAd also returned on the
        // worker instead of blocking it.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void overseasVideoWithNothingLoadedClosesItsDialogAndAnswers() {
        initSdk();
        BnAdEntity ad = new Gson().fromJson("{'adpos_id':'pos_video_os','adObtainEntity':{'adunion_adid':'os_adid'}}", BnAdEntity.class);
        FacebookAdManager facebook = new FacebookAdManager();
        GoogleAdManager google = new GoogleAdManager();
        List<Integer> codes = new ArrayList<>();
        // Shown before init: refused at once.
        facebook.showRewardedVideoAd(ad, (code, msg) -> codes.add(code));
        google.showRewardedVideoAd(ad, (code, msg) -> codes.add(code));
        assertEquals(Arrays.asList(0, 0), codes);

        facebook.init(activity);
        google.init(activity);
        facebook.showRewardedVideoAd(ad, (code, msg) -> codes.add(code));
        // Each dialog is taken right after its own show call, because getLatestDialog returns only
        // the newest one.
        Dialog facebookDialog = ShadowDialog.getLatestDialog();
        google.showRewardedVideoAd(ad, (code, msg) -> codes.add(code));
        Dialog googleDialog = ShadowDialog.getLatestDialog();
        assertTrue(facebookDialog.isShowing() && googleDialog.isShowing());
        // The stand-in networks have no fill: both loads fail.
        idleUntil(() -> codes.size() == 4);
        assertEquals(Arrays.asList(0, 0, 0, 0), codes);
        assertFalse(facebookDialog.isShowing() || googleDialog.isShowing());
    }
}
