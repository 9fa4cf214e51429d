/*
 * Drives the SDK's share flow from a Robolectric activity and checks what the game's callback
 * receives. Each test first fakes the installed apps in the shadow package manager, then calls
 * initSdk from SdkTestSupport, so the test decides whether WeChat or QQ is present. It then calls
 * share with the extra "ex1" and clicks an entry in the dialog fragment tagged "share"; pick,
 * openedDialog and rows find that dialog and its text rows in order. Answers are read from a
 * Result, whose codes the tests use as the list of answers so far, so a size of one shows the game
 * was answered exactly once.
 */
package com.jaltano.bnsmallsdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.SdkTestSupport;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareTest extends SdkTestSupport {

    /**
     * Path of the share-info request; tests check whether it was sent, and with which type, before
     * the SDK hands off to another app.
     */
    private static final String SHARE_INFO = "/light-game-api/share/info";

    @Test
    public void shareOpensDialogWithFourEntriesAndClosingAnswersGame() {
        initSdk();
        Result share = new Result();
        sdk().share(activity, "ex1", share);
        BnShareDialogFragment dialog = openedDialog();
        // The dialog must be showing before its rows are read; rows returns them in layout order.
        assertTrue(dialog.getDialog().isShowing());
        List<String> names = new ArrayList<>();
        for (TextView row : rows(dialog)) {
            names.add(row.getText().toString());
        }
        // Six rows in this order: a heading, four share targets and the cancel entry; pick matches
        // on these exact labels, so renaming one breaks the other tests.
        assertEquals("[分享到, 微信, 微信朋友圈, QQ, QQZone, 取消]", names.toString());
        // Opening the dialog alone sends no answer to the game.
        assertTrue(share.codes.isEmpty());

        // Index 5 is the last row, the cancel entry; clicking it answers code 0 with the cancel
        // tip, keeps the extra and closes the dialog.
        rows(dialog).get(5).performClick();
        share.await(1);
        assertEquals(0, share.code());
        assertEquals(UIManager.getText("bn_tips_share_cancel"), share.get("msg"));
        assertEquals("ex1", share.get("extra"));
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        // Exactly one answer: closing the dialog after cancel does not answer a second time.
        assertEquals(1, share.codes.size());
    }

    @Test
    public void weChatPickedWithoutWeChatAnswersNoWeChat() {
        initSdk();
        // No WeChat package is installed here, so picking WeChat answers at once with code 0, the
        // no-WeChat tip and type "2", and never asks the server for share info.
        Result share = pick("微信");
        share.await(1);
        assertEquals(0, share.code());
        assertEquals(UIManager.getText("bn_tips_share_fail_no_wx"), share.get("msg"));
        assertEquals("2", share.get("type"));
        assertEquals("ex1", share.get("extra"));
        assertTrue(server.requests(SHARE_INFO).isEmpty());
    }

    @Test
    public void weChatShareGoesOutAndItsResultReachesGame() throws Exception {
        // WeChat must be installed before init and signed with the certificate the WeChat SDK
        // checks; without the signature the SDK sees no WeChat.
        installWeChat();
        initSdk();
        Result share = pick("微信朋友圈");
        // The WeChat request is an Intent started from the application, not the activity; its
        // extras carry the scene and the web page built from the server config.
        Intent toWx = awaitStarted();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        // Scene 1 is what the moments entry sends; the plain WeChat entry sends 0 in the next
        // test.
        assertEquals(1, toWx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(server.config().shareTitle, toWx.getStringExtra("_wxobject_title"));
        assertEquals(server.config().shareText, toWx.getStringExtra("_wxobject_description"));
        assertEquals(server.config().shareLink, toWx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull("thumbnail from the share image", toWx.getByteArrayExtra("_wxobject_thumbdata"));
        // The share info was fetched with type "2", the same type the no-WeChat answer reports, so
        // both WeChat entries use type 2.
        Map<String, String> request = server.requests(SHARE_INFO).get(0);
        assertEquals("2", request.get("type"));
        // Nothing is answered until WeChat reports back.
        assertTrue(share.codes.isEmpty());

        // Simulates WeChat's success callback; the SDK then answers code 1 with the success tip,
        // type "2" and the extra.
        BnShareSdk.getInstance().wxShareResult(BaseResp.ErrCode.ERR_OK, null);
        share.await(1);
        assertEquals(1, share.code());
        assertEquals(UIManager.getText("bn_tips_share_success"), share.get("msg"));
        assertEquals("2", share.get("type"));
        assertEquals("ex1", share.get("extra"));
        // answered once: the return to the game adds nothing
        sdk().onStop(activity);
        sdk().onResume(activity);
        // A late cancel callback after the answer must be ignored, as must the stop and resume
        // before it.
        BnShareSdk.getInstance().wxShareResult(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A condition that is already true idles the pending work once, so any stray answer would
        // have arrived before the count is checked.
        idleUntil(() -> true);
        assertEquals(1, share.codes.size());
    }

    @Test
    public void weChatShareWithoutResultIsAnsweredOnReturnToGame() throws Exception {
        installWeChat();
        initSdk();
        Result share = pick("微信");
        // Scene 0 for the plain WeChat entry.
        assertEquals(0, awaitStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // A resume with no stop before it does not count as coming back from WeChat, so nothing is
        // answered yet.
        sdk().onResume(activity);
        assertTrue("not left for WeChat yet", share.codes.isEmpty());
        // Stop then resume is read as the player returning without any WeChat callback; the SDK
        // answers code 1 with the complete tip, not the success tip.
        sdk().onStop(activity);
        sdk().onResume(activity);
        share.await(1);
        assertEquals(1, share.code());
        assertEquals(UIManager.getText("bn_tips_share_complete"), share.get("msg"));
    }

    @Test
    public void qqShareSendsIntentAndActivityResultReachesGame() {
        // A QQ package with no signatures is enough for the QQ entries.
        installPackage("com.tencent.mobileqq", null);
        initSdk();
        Result share = pick("QQ");
        ShadowActivity shadow = shadowOf(activity);
        // QQ is reached with startActivityForResult on the game activity, unlike WeChat, so the
        // request code decides which result answers the game.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains(server.config().shareLink));
        // QQ shares fetch their info with type "3".
        assertEquals("3", server.requests(SHARE_INFO).get(0).get("type"));

        // A result with a different request code (requestCode + 1) must be ignored; only the
        // matching code answers code 1.
        sdk().onActivityResult(activity, sent.requestCode + 1, Activity.RESULT_OK, null);
        idleUntil(() -> true);
        assertTrue("another request's result", share.codes.isEmpty());
        sdk().onActivityResult(activity, sent.requestCode, Activity.RESULT_OK, null);
        share.await(1);
        assertEquals(1, share.code());
        assertEquals("3", share.get("type"));
        assertEquals("ex1", share.get("extra"));
        assertEquals(UIManager.getText("bn_tips_share_success"), share.get("msg"));
    }

    @Test
    public void qqShareAfterInitOfAnotherSdkTypeAnswersNoShareType() {
        installPackage("com.tencent.mobileqq", null);
        BnSmallSdk.getInstance();
        // The instance is created first and the manager's sdk type set to 1 before initSdk, so
        // init runs with type 1 and a QQ pick answers the no-share-type tip.
        BnSmallManager.getInstance().setSdkType(1);
        initSdk();
        Result share = pick("QQ");
        assertEquals(0, share.await(1).code());
        assertEquals(UIManager.getText("bn_tips_no_share_type"), share.get("msg"));
        assertEquals("ex1", share.get("extra"));
    }

    @Test
    public void shareInfoUnreachableAnswersShareFail() {
        installPackage("com.tencent.mobileqq", null);
        initSdk();
        // Stopping the server after init makes the share-info request fail. The message only has
        // to start with the share-fail tip, and no QQ activity is started.
        server.stop();
        Result share = pick("QQZone");
        share.await(1);
        assertEquals(0, share.code());
        assertTrue(share.get("msg"), share.get("msg").startsWith(UIManager.getText("bn_tips_share_fail")));
        assertEquals("ex1", share.get("extra"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareBeforeInitAnswersNotInitialised() {
        Result share = new Result();
        // Without initSdk the SDK answers the no-init tip and never adds the dialog fragment.
        sdk().share(activity, "ex1", share);
        share.await(1);
        assertEquals(0, share.code());
        assertEquals(UIManager.getText("bn_tips_no_init"), share.get("msg"));
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
    }

    @Test
    public void initWithoutShareAppIdsAnswersDataError() {
        // A null WeChat app id and an empty QQ app id still let init answer 1, but share then
        // answers the data-error tip without opening the dialog.
        server.config().wxShareAppId = null;
        server.config().qqShareAppId = "";
        assertEquals(1, initSdk().code());
        Result share = new Result();
        sdk().share(activity, "ex1", share);
        share.await(1);
        assertEquals(0, share.code());
        assertEquals(UIManager.getText("bn_tips_share_fail_data_error"), share.get("msg"));
        assertEquals("ex1", share.get("extra"));
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the share dialog through BnQdSDK and clicks the entry shown as name. */
    private Result pick(String name) {
        Result share = new Result();
        sdk().share(activity, "ex1", share);
        for (TextView row : rows(openedDialog())) {
            // contentEquals compares against the row's CharSequence text directly, and the first
            // matching row is clicked.
            if (name.contentEquals(row.getText())) {
                row.performClick();
                return share;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    private BnShareDialogFragment openedDialog() {
        // The fragment may only appear after queued work runs, so the main looper is idled until
        // the tag "share" is found.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("share") != null);
        BnShareDialogFragment dialog = (BnShareDialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        // A view must exist, because rows reads its children.
        assertNotNull(dialog.getView());
        return dialog;
    }

    /**
     * Casts every direct child of the dialog's root to TextView, so the layout is expected to be a
     * flat list of text rows; any other child makes the cast throw.
     */
    private static List<TextView> rows(BnShareDialogFragment dialog) {
        ViewGroup root = (ViewGroup) dialog.getView();
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            rows.add((TextView) child);
        }
        return rows;
    }

    /**
     * Waits for an Intent started through the application, which is where the WeChat request shows
     * up; getNextStartedActivity also removes it from the shadow's queue.
     */
    private static Intent awaitStarted() {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** WeChat on the device, signed with the certificate the WeChat SDK checks for. */
    private static void installWeChat() throws Exception {
        // Reads the certificate string from the WeChat SDK's own class by reflection, so the faked
        // package matches it exactly.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        installPackage("com.tencent.mm", new Signature[]{new Signature((String) cert.get(null))});
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager; signatures may be null, as
     * for QQ.
     */
    private static void installPackage(String packageName, Signature[] signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
