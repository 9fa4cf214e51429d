/*
 * Shows ads that bring their own view and checks where each view ends up. Banners become a new
 * child of the activity's content frame and splashes open BnSplashActivity. Float ads open a web
 * dialog or install an APK, and info-flow ads add a view to the window through the window manager.
 * The last tests cover a splash without its ad and a config with no CSJ app id; both must answer 0
 * and leave nothing on screen.
 */
package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Ads with their own view: banner, splash, float and info-flow. */
public class AdViewTest extends AdTestBase {

    @Test
    public void bannerIsAddedToTheContentViewThroughCsjAndGdt() {
        initSdk();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // CSJ at the top ("location" "1"), GDT at the default place, the bottom.
        HashMap<String, Object> top = pos("pos_banner_csj");
        top.put("location", "1");
        for (HashMap<String, Object> params : Arrays.asList(top, pos("pos_banner_gdt"))) {
            // Counting the children before each show lets the test read the new banner at index
            // before, where it is appended.
            int before = content.getChildCount();
            Result show = startShow(params).await(1);
            assertEquals(params + " " + show.json(), 1, show.code());
            assertEquals("2", show.get("ad_type"));
            assertEquals(before + 1, content.getChildCount());
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) content.getChildAt(before).getLayoutParams();
            int vertical = params == top ? Gravity.TOP : Gravity.BOTTOM;
            assertEquals(vertical | Gravity.CENTER_HORIZONTAL, layout.gravity);
        }
    }

    @Test
    public void splashStartsItsPageThroughCsjAndGdt() {
        initSdk();
        for (String adpos : Arrays.asList("pos_splash_csj", "pos_splash_gdt")) {
            Result show = startShow(adpos);
            // The SDK only requests the activity start. Building BnSplashActivity from that intent
            // runs the page, which must then answer 1 and 2 and finish.
            Intent intent = nextStarted();
            assertEquals(BnSplashActivity.class.getName(), intent.getComponent().getClassName());
            BnSplashActivity page = Robolectric.buildActivity(BnSplashActivity.class, intent).setup().get();
            show.await(2);
            assertEquals(adpos + " " + show.jsons, Arrays.asList(1, 2), show.codes);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void floatAdOpensTheWebPageOrDownloadsTheApp() {
        initSdk();
        Result load = load("pos_float_web");
        assertEquals(5, load.code());
        assertEquals("5", load.get("ad_type"));
        // The loading id begins with the network ad id, and the float picture is served from the
        // test server's files.
        assertTrue(load.get("loading_id"), load.get("loading_id").startsWith("adid_float_web"));
        assertEquals(server.baseUrl() + "/files/cover.png", load.get("float_pic"));
        // Preloading the position again and again (its ad list now cached) keeps answering.
        for (int i = 0; i < 20; i++) {
            assertEquals(5, load("pos_float_web").code());
        }
        Result web = startShow("pos_float_web").await(1);
        // A float show answers 3 and opens its page in a DialogFragment. The fragment is looked up
        // by tag only after the looper has committed it.
        assertEquals(3, web.code());
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog");
        WebView page = find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(server.baseUrl() + "/ad/page.html", shadowOf(page).getLastLoadedUrl());

        assertEquals(5, load("pos_float_apk").code());
        Result apk = startShow("pos_float_apk").await(1);
        assertEquals(3, apk.code());
        assertInstallerStarted(nextStarted());
    }

    @Test
    public void infoFlowAdPreloadsItsObjectWhoseShowAddsTheView() throws Exception {
        initSdk();
        Result load = load("pos_info_csj");
        assertEquals(5, load.code());
        assertEquals("7", load.get("ad_type"));
        // The info-flow answer carries a live BnInfoflowAd object inside its JSON, which the game
        // then drives directly.
        BnInfoflowAd ad = (BnInfoflowAd) load.json().get("info_flow");
        AtomicInteger shown = new AtomicInteger();
        ad.setOnInfoflowListener(new BnInfoflowAd.OnInfoflowListener() {
            @Override
            public void show() {
                shown.incrementAndGet();
            }

            @Override
            public void click() {
            }
        });
        // The shadow lists the views added to the activity's window, so the count before show
        // gives the size expected after it.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        ad.show();
        idleUntil(() -> shown.get() == 1);
        assertEquals(before + 1, windows.getViews().size());
        assertNotNull(windows.getViews().get(before).getParent());

        // A view loaded while one is shown leaves remove() the shown one to take off.
        ad.load(new View(activity));
        ad.remove();
        assertEquals(before, windows.getViews().size());
        // An ad removed before it is shown has nothing on the window.
        ((BnInfoflowAd) load("pos_info_csj").json().get("info_flow")).remove();
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void splashWithoutItsAdReportsAnErrorAndShowsNothing() {
        initSdk();
        List<Integer> codes = new ArrayList<>();
        // A null ad makes openSplashAd report 0 before it returns, since codes is checked without
        // idling.
        BnAdShowHelper.getInstance().openSplashAd(null, new FrameLayout(activity), (type, msg) -> codes.add(type));
        assertEquals(Arrays.asList(0), codes);

        // Started with a bare intent, the page has no ad: it finishes and adds nothing to its
        // content view.
        BnSplashActivity page = Robolectric.buildActivity(BnSplashActivity.class,
                new Intent(activity, BnSplashActivity.class)).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(0, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void csjWithoutItsAppIdAnswersBannerAndSplashWithAnError() {
        // The CSJ app id is cleared in the server config before init, so the SDK starts without
        // it. The banner then answers 0 with the init-error text, and the splash page answers 0
        // and finishes.
        server.config().adCsjAppId = null;
        initSdk();
        Result banner = startShow("pos_banner_csj").await(1);
        assertEquals(0, banner.code());
        assertEquals(text(BnR.string.bn_tips_ad_loading_error_donot_init), banner.get("msg"));

        Result splash = startShow("pos_splash_csj");
        BnSplashActivity page = Robolectric.buildActivity(BnSplashActivity.class, nextStarted()).setup().get();
        assertEquals(0, splash.await(1).code());
        assertTrue(page.isFinishing());
    }
}
