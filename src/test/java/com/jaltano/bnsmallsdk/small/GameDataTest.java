/*
 * Exercises the SDK's data calls against the test server from SdkTestSupport: saving and reading
 * game data per uid, server time, network state, the shake call and the periodic report upload.
 * The helpers save, get, serviceTime and networkState each make one call and wait for its answer,
 * so the tests read results in line. Save and get need the uid set up by initSdk. newDevice resets
 * singletons, clears the "bn_small_sdk" preferences and builds a new activity, so the next init
 * registers a different user. With the manifest switch off, each call tested answers the prohibit
 * message.
 */
package com.jaltano.bnsmallsdk.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import com.jaltano.bnsmallsdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Save/get game data, server time, network state, shake and the game's report upload, through BnQdSDK against the
 * stand-in server.
 */
public class GameDataTest extends SdkTestSupport {

    /**
     * Compared literally with the SDK's answers, so changing the SDK's text breaks these tests.
     */
    private static final String PROHIBIT = "所有功能已关闭";
    private static final String NO_UID = "无法获取用户id";
    /**
     * Path used by both save and get; the uid of the last request shows which user the data
     * belongs to.
     */
    private static final String DATE_PERSISTENCE = "/light-game-api/date-persistence";

    private Result save(String data) {
        Result r = new Result();
        sdk().saveGameData(data, r);
        // Waits for the answer before returning, so callers read it directly.
        return r.await(1);
    }

    private Result get() {
        Result r = new Result();
        sdk().getGameData(r);
        return r.await(1);
    }

    private Result serviceTime() {
        Result r = new Result();
        sdk().sdkGetServiceTime(r);
        return r.await(1);
    }

    private Result networkState() {
        Result r = new Result();
        sdk().sdkNetworkState(activity, r);
        return r.await(1);
    }

    /** Another device: the SDK's state and saved values are gone and a new device id is made. */
    private void newDevice() throws Exception {
        resetSingletons();
        // commit writes synchronously, so the clear is finished before the next init reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("bn_small_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        // A new activity keeps the old one's state out of the next init.
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @Test
    public void savedDataComesBackForThisUidOnly() throws Exception {
        assertEquals(1, initSdk().code());
        String uid = BnSmallManager.getInstance().getUid();

        // Before any save, get still answers code 1, with an empty string as data.
        Result empty = get();
        assertEquals(1, empty.code());
        assertEquals("", empty.get("data"));
        assertEquals("获取成功", empty.get("msg"));

        // form-encoding must keep '&', '+', '=', spaces and Chinese text
        String data = "{\"level\":7,\"name\":\"勇者 & co+1=2\",\"items\":[1,2]}";
        Result saved = save(data);
        assertEquals(1, saved.code());
        assertEquals("保存成功", saved.get("msg"));
        // The exact string comes back, so the encoding round trip kept every character.
        assertEquals(data, get().get("data"));
        List<Map<String, String>> requests = server.requests(DATE_PERSISTENCE);
        // Takes the latest request, because save and get post to the same path.
        assertEquals(uid, requests.get(requests.size() - 1).get("uid"));

        newDevice();
        assertEquals(1, initSdk().code());
        // The new device gets a new uid, and its get sees none of the first user's data.
        assertNotEquals(uid, BnSmallManager.getInstance().getUid());
        Result other = get();
        assertEquals(1, other.code());
        assertEquals("", other.get("data"));
    }

    @Test
    public void serverTimeIsDecodedToTheServerClock() {
        assertEquals(1, initSdk().code());
        // Both bounds are whole seconds. The decoded server time must fall between the two local
        // readings; for example, readings of 1000 and 1001 accept 1000 or 1001.
        long before = System.currentTimeMillis() / 1000L;
        Result time = serviceTime();
        long after = System.currentTimeMillis() / 1000L;
        assertEquals(1, time.code());
        long seconds = Long.parseLong(time.get("time"));
        assertTrue(before + " <= " + seconds + " <= " + after, before <= seconds && seconds <= after);
    }

    @Test
    public void networkStateFollowsTheConnection() {
        // Network state needs no init; it follows the active network info set on the shadow
        // ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Result on = networkState();
        assertEquals(1, on.code());
        // Connected Wi-Fi answers state "1".
        assertEquals("1", on.get("state"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network and no network at all both answer state "0", and the call still
        // answers code 1.
        assertEquals("0", networkState().get("state"));
        shadowOf(cm).setActiveNetworkInfo(null);
        Result off = networkState();
        assertEquals(1, off.code());
        assertEquals("0", off.get("state"));
    }

    @Test
    public void shakeVibratesForTheGivenTimeAndAmplitude() throws Exception {
        assertEquals(1, initSdk().code());
        // 300 ms with level "3"; the test expects a 300 ms vibration at full amplitude 1.0.
        sdk().shake(300, "3");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());
        // Reads the recorded effect segments from ShadowVibrator's static field by reflection; the
        // last one is the step just played.
        Field f = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        f.setAccessible(true);
        List<?> segments = (List<?>) f.get(null);
        StepSegment step = (StepSegment) segments.get(segments.size() - 1);
        assertEquals(1.0f, step.getAmplitude(), 0.001f);
        assertEquals(300L, step.getDuration());
    }

    @Test
    public void uploadGameReachesTheServerOnceTheEntryIsOldEnough() throws Exception {
        assertEquals(1, initSdk().code());
        HashMap<String, Object> report = new HashMap<>();
        // The rid "role_42" lets reportsOf find this report among other uploads. rl is put as an
        // int and arrives as the string "12".
        report.put("event", "level_up");
        report.put("rn", "s1");
        report.put("rid", "role_42");
        report.put("rl", 12);
        report.put("state", "3");
        report.put("extra", "{\"k\":\"v\"}");
        sdk().uploadGame(report);

        // the upload loop's first round comes after 300 s; an entry not older than 120 s waits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is not yet old enough, so nothing for role_42 has been sent.
        assertTrue(reportsOf("role_42").isEmpty());

        // The time offset property is set to 200 before the next round, and the test then expects
        // the round 300 s later to send the entry.
        System.setProperty("bnsdk.time.offset", "200");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        idleUntil(() -> !reportsOf("role_42").isEmpty());
        // The content is JSON holding the report's fields plus app_id and uid, which the test did
        // not put in the report.
        JSONObject content = new JSONObject(reportsOf("role_42").get(0).get("content"));
        assertEquals("level_up", content.getString("event"));
        assertEquals("s1", content.getString("rn"));
        assertEquals("12", content.getString("rl"));
        assertEquals("3", content.getString("state"));
        assertEquals("{\"k\":\"v\"}", content.getString("extra"));
        assertEquals(APP_ID, content.getString("app_id"));
        assertEquals(BnSmallManager.getInstance().getUid(), content.getString("uid"));

        // confirmed by the server, the entry leaves the queue: the next round does not send it again
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one upload after another full round, so the confirmed entry was not sent again.
        assertEquals(1, reportsOf("role_42").size());
    }

    private List<Map<String, String>> reportsOf(String rid) {
        List<Map<String, String>> list = server.dailyUploads();
        // Keeps only uploads whose content holds the rid in quotes; "role_42" in quotes does not
        // match inside "role_420". The returned list is filtered in place.
        list.removeIf(p -> !String.valueOf(p.get("content")).contains("\"" + rid + "\""));
        return list;
    }

    @Test
    public void closedSwitchProhibitsEveryCall() {
        Bundle meta = new Bundle();
        meta.putString("BN_SMALL_APP_ID", APP_ID);
        meta.putString("BN_SMALL_SECRET", SECRET);
        // With BN_SMALL_ALL_SWITCH false, init answers code 0 with the prohibit message.
        meta.putBoolean("BN_SMALL_ALL_SWITCH", false);
        setMetaData(meta);
        Result init = initSdk();
        assertEquals(0, init.code());
        assertEquals(PROHIBIT, init.get("msg"));

        // Each data call answers code 0 with the same prohibit message, and neither the data path
        // nor the time path is ever requested.
        for (Result r : new Result[]{save("{}"), get(), serviceTime(), networkState()}) {
            assertEquals(0, r.code());
            assertEquals(PROHIBIT, r.get("msg"));
        }
        // shake answers nothing; the prohibit shows only as the vibrator never starting.
        sdk().shake(300, "3");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(server.requests(DATE_PERSISTENCE).isEmpty());
        assertTrue(server.requests("/light-game-api/service-time").isEmpty());
    }

    @Test
    public void beforeInitSaveAndGetHaveNoUidAndTimeIsServed() {
        // Permissions are granted and requested, but init is never called, so no uid exists.
        grantPermissions();
        Result permission = new Result();
        sdk().onRequestRunPermission(activity, PERMISSIONS, permission);
        permission.await(1);

        Result saved = save("{}");
        assertEquals(0, saved.code());
        assertEquals(NO_UID, saved.get("msg"));
        Result got = get();
        assertEquals(0, got.code());
        assertEquals(NO_UID, got.get("msg"));
        assertTrue(server.requests(DATE_PERSISTENCE).isEmpty());

        // the time needs no uid: it is served before init
        Result time = serviceTime();
        assertEquals(1, time.code());
        // Ten digits matches epoch time in seconds, not milliseconds.
        assertTrue(time.get("time").matches("\\d{10}"));
    }
}
