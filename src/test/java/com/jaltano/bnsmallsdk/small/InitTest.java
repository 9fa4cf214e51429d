/*
 * Covers the SDK's start-up: runtime permission requests, init and its refusals, the exit dialog,
 * a second start that reuses stored user data, background tracking on stop and resume, update
 * notices and the real-name dialog. Tests drive the SDK through sdk() on a Robolectric activity
 * and read answers from Result objects. Init only goes ahead after permissions are granted, which
 * initSdk from SdkTestSupport handles. restart stops the server and builds new SDK objects while
 * keeping app storage and preferences, so a later init sees what an earlier one saved. Dialogs are
 * found through Robolectric's shadow lookups, and their buttons and fields by walking the view
 * tree with views.
 */
package com.jaltano.bnsmallsdk.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.bnsmallsdk.SdkTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitTest extends SdkTestSupport {

    /**
     * Path of the init request; its recorded parameters show what a start sends.
     */
    private static final String INIT = "/light-game-api/initial";
    /**
     * Path of the real-name request; the submitted name and id are read from it.
     */
    private static final String REAL_NAME = "/light-game-api/user/real-name-verification";

    @Test
    public void permissionRequestAnswersOneOnceGrantedAndZeroWhenDenied() {
        Result granted = new Result();
        sdk().onRequestRunPermission(activity, PERMISSIONS, granted);
        // The request goes through the activity, so its code and permission list are read back
        // from the shadow activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSIONS, Arrays.asList(request.requestedPermissions));
        // No answer arrives until the permission result is passed back.
        assertTrue("answered before the player chose", granted.codes.isEmpty());
        // Passing back the same request code with both permissions granted answers code 1.
        sdk().onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.await(1).code());

        Result denied = new Result();
        sdk().onRequestRunPermission(activity, PERMISSIONS, denied);
        request = shadowOf(activity).getLastRequestedPermission();
        // One denial answers code 0 and lists only the denied permission, here PERMISSIONS.get(1),
        // under "denied".
        sdk().onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, denied.await(1).code());
        assertEquals("[\"" + PERMISSIONS.get(1) + "\"]", denied.json().optJSONArray("denied").toString());

        // the player grants in the system settings and comes back: the waiting request answers on onResume
        Result later = new Result();
        sdk().onRequestRunPermission(activity, PERMISSIONS, later);
        // The grant happens in the shadow system after the request, so no permission result is
        // passed back; onResume checks again and answers 1.
        grantPermissions();
        sdk().onResume(activity);
        assertEquals(1, later.await(1).code());
    }

    @Test
    public void initAnswersOneWithUserThenRefusesRepeat() throws Exception {
        Result init = initSdk();
        assertEquals(init.json().toString(), 1, init.code());
        // On a first start the uid is digits only, and is_pad and offline_time are both "0".
        assertTrue(init.get("uid"), init.get("uid").matches("[0-9]+"));
        assertEquals("0", init.get("is_pad"));
        assertEquals(APP_ID, init.get("app_id"));
        assertEquals("0", init.get("offline_time"));
        Map<String, String> sent = server.requests(INIT).get(0);
        // The init request carries a non-empty device id and os "android".
        assertFalse(sent.get("device_id").isEmpty());
        assertEquals("android", sent.get("os"));

        Result again = new Result();
        sdk().init(activity, new HashMap<String, Object>(), again);
        // A second init answers code 0 with the repeat message and sends no second request.
        assertEquals(0, again.await(1).code());
        assertEquals("请勿重复初始化", again.get("msg"));
        assertEquals(1, server.requests(INIT).size());
    }

    @Test
    public void initRefusedBeforePermissionsWithoutAppIdOrWithWrongSecret() {
        Result early = new Result();
        // Init before any permission request answers code 0 and sends nothing.
        sdk().init(activity, new HashMap<String, Object>(), early);
        assertEquals(0, early.await(1).code());
        assertEquals("未申请权限，请先申请权限", early.get("msg"));
        assertEquals(0, server.requests(INIT).size());

        restart(meta(null, SECRET));
        // A missing BN_SMALL_APP_ID is refused before any request is sent.
        Result noAppId = initSdk();
        assertEquals(0, noAppId.code());
        assertEquals("appId不能为空，请在清单文件中配置", noAppId.get("msg"));
        assertEquals(0, server.requests(INIT).size());

        // the server checks the sign with the app's secret: a request signed with another secret is refused
        restart(meta(APP_ID, "not_the_secret"));
        Result wrongSecret = initSdk();
        assertEquals(0, wrongSecret.code());
        assertTrue(wrongSecret.get("msg"), wrongSecret.get("msg").contains("签名错误"));
        // The wrongly signed init does reach the server, which records one request.
        assertEquals(1, server.requests(INIT).size());
    }

    @Test
    public void initSuccessWithoutDataAnswersDataError() {
        // A success response with null data makes init answer the data-error message.
        server.config().successData.put(INIT, null);
        assertEquals("初始化失败，数据异常", initSdk().get("msg"));
    }

    @Test
    public void exitShowsConfirmDialogAndItsExitButtonAnswersOne() {
        initSdk();
        Result exit = new Result();
        sdk().exit(activity, exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the game running, closes the dialog and answers nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertTrue("继续游戏 answers nothing", exit.codes.isEmpty());

        // The same Result is reused; only the positive button of the second dialog answers, with
        // code 1.
        sdk().exit(activity, exit);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", second.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, exit.await(1).code());
    }

    @Test
    public void nextStartKeepsUserAndPermissionAndTellsTimeAway() throws Exception {
        String uid = initSdk().get("uid");
        String deviceId = server.requests(INIT).get(0).get("device_id");
        sdk().onDestroy(activity);
        // onDestroy followed by a 2.2 s wait, so the next start is at least one second away; the
        // test accepts an offline_time from 1 to 60.
        Thread.sleep(2200);

        // The new server's request list holds only this start's init, so get(0) is the new
        // request.
        restart(meta(APP_ID, SECRET));
        // the permissions were asked on the first start: init goes on without asking again
        Result init = new Result();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameVersion", "2.3.4");
        sdk().init(activity, params, init);
        assertEquals(init.await(1).json().toString(), 1, init.code());
        Map<String, String> sent = server.requests(INIT).get(0);
        // The stored uid and device id are sent again, and gameVersion from params goes out as gv.
        assertEquals("the uid is sent from the first start", uid, sent.get("uid"));
        assertEquals(deviceId, sent.get("device_id"));
        assertEquals("2.3.4", sent.get("gv"));
        assertEquals(uid, init.get("uid"));
        long away = Long.parseLong(init.get("offline_time"));
        assertTrue("offline_time " + away, away >= 1 && away <= 60);
    }

    @Test
    public void onStopThenOnResumeMoveBackgroundStateOutAndBack() throws Exception {
        initSdk();
        BnSmallController controller = controller();
        // With the default process importance, a stop counts as moving to another page of the
        // game, not to the background.
        sdk().onStop(activity);
        assertFalse("another page of the game is not the background", controller.isBackground());

        // Two rounds show the state flips out and back more than once.
        for (int round = 0; round < 2; round++) {
            // A cached process importance makes onStop mark the background and store a leave time
            // above zero.
            setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            sdk().onStop(activity);
            assertTrue(controller.isBackground());
            assertTrue("leave time kept", SharePreUtils.getLong(Constant.LEAVE_TIME, 0) > 0);

            // Foreground importance makes onResume clear the background flag and reset the leave
            // time. Reading it with default -1 shows the key is stored as 0, not removed.
            setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            sdk().onResume(activity);
            assertFalse(controller.isBackground());
            assertEquals(0, SharePreUtils.getLong(Constant.LEAVE_TIME, -1));
        }
    }

    @Test
    public void optionalUpdateShowsNoticeThenInitAnswersWithUser() {
        // updateState "1" shows a notice before init answers; the negative button skips the
        // update, and init then answers 1 with a user.
        server.config().updateState = "1";
        AlertDialog notice = startInitUntilUpdateNotice();
        assertEquals(server.config().updateMsg, shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Result init = pendingInit.await(1);
        assertEquals(1, init.code());
        assertTrue(init.json().toString(), String.valueOf(init.get("uid")).matches("[0-9]+"));
        assertEquals("0", init.get("offline_time"));
    }

    @Test
    public void forcedUpdateDownloadsTheAppAndInitAnswers() throws Exception {
        server.config().updateState = "1";
        // updateType "2" is the forced case: no visible skip button, and the positive button
        // answers init while the notice stays up.
        server.config().updateType = "2";
        AlertDialog notice = startInitUntilUpdateNotice();
        assertTrue("no skip button", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, pendingInit.await(1).code());
        assertTrue("a forced update keeps its notice", notice.isShowing());

        // The download makes one request to /files/app.apk, writes jaltano/update/download/app.apk
        // under the external files dir and starts a view Intent with the APK MIME type.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        assertEquals(new File(storage, "jaltano/update/download/app.apk"), apk);
        assertEquals(1, server.requests("/files/app.apk").size());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void requiredRealNameShowsDialogRefusesBadIdAndPassesValidEntry() {
        // realNameState "1" makes init answer 1 and then show the real-name dialog.
        server.config().realNameState = "1";
        assertEquals(1, initSdk().code());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // In view-tree order, the first EditText is the name and the second the id number.
        List<EditText> edits = views(dialog.getWindow().getDecorView(), EditText.class);

        edits.get(0).setText("张三");
        // This id differs from the accepted one only in its last character; the SDK refuses it
        // with a toast and keeps the dialog open.
        edits.get(1).setText("110105194912310021");
        button(dialog, "提交认证").performClick();
        idleUntil(() -> "身份证号码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue("refused entry keeps the dialog", dialog.isShowing());

        edits.get(1).setText("11010519491231002X");
        button(dialog, "提交认证").performClick();
        idleUntil(() -> !dialog.isShowing());
        // The second request on the real-name path carries the submitted name, the id and a
        // non-empty uid.
        Map<String, String> sent = server.requests(REAL_NAME).get(1);
        assertEquals("张三", sent.get("name"));
        assertEquals("11010519491231002X", sent.get("id_card"));
        assertFalse(sent.get("uid").isEmpty());

        // still required by the server on the next start: the check runs again
        restart(meta(APP_ID, SECRET));
        // Set again after restart, because the restart brings up a new server.
        server.config().realNameState = "1";
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(1, initSdk().code());
        // A different dialog that is showing proves the check ran again on this start.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private Result pendingInit;

    /** Permissions granted, init started; waits for the update notice (init not yet answered). */
    private AlertDialog startInitUntilUpdateNotice() {
        // Permissions are granted and the request answered first, so init goes on to the update
        // check.
        grantPermissions();
        sdk().onRequestRunPermission(activity, PERMISSIONS, new Result());
        pendingInit = new Result();
        sdk().init(activity, new HashMap<String, Object>(), pendingInit);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Init must still be waiting when the notice appears; tests click the notice and then
        // await pendingInit.
        assertTrue("init answered before the notice", pendingInit.codes.isEmpty());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A new start of the game: fresh SDK objects and server, same app storage and preferences. */
    private void restart(Bundle meta) {
        // The old server is stopped before the new start, so the new start's requests are counted
        // from zero.
        stopServer();
        try {
            startServerAndGame();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Meta data is set after the restart, so the new start reads this app id and secret.
        setMetaData(meta);
    }

    private static Bundle meta(String appId, String secret) {
        Bundle meta = new Bundle();
        // A null appId leaves BN_SMALL_APP_ID out entirely, which is the missing-id case; the
        // secret is always put.
        if (appId != null) {
            meta.putString("BN_SMALL_APP_ID", appId);
        }
        meta.putString("BN_SMALL_SECRET", secret);
        return meta;
    }

    private static BnSmallController controller() throws Exception {
        // Reads the SDK singleton's private controller by reflection to check its background flag.
        Field field = BnSmallSdk.class.getDeclaredField("mBnSmallController");
        field.setAccessible(true);
        return (BnSmallController) field.get(BnSmallSdk.getInstance());
    }

    private void setProcessImportance(int importance) {
        // Lists this package as the only running process with the given importance, which decides
        // how onStop and onResume treat the app.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = activity.getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static Button button(Dialog dialog, String text) {
        // Returns the first button whose text equals the label, and fails the test when none
        // matches.
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Depth-first walk that adds the root first when it matches, then each child's matches in
     * child order, so fields come back in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
