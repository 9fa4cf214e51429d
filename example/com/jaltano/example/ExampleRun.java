/*
 * Drives the SDK end to end from one test. It builds the game Activity, initialises the SDK, then
 * calls each public job in turn and prints what comes back. Asynchronous jobs report into a Result
 * that the test awaits. For jobs that open a dialog fragment, idleUntil waits until the fragment
 * tagged "share" or "pay" exists, and then a view in it is clicked to finish the flow. All jobs
 * share one Activity, held in the inherited activity field, and init runs first.
 */
package com.jaltano.example;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.SdkTestSupport;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The example: ExampleGameActivity under Robolectric, calling BnQdSDK for each job against the stand-in server
 * (started in this process by SdkTestSupport), printing every result. Run: mvn -B test -Pexample
 */
public class ExampleRun extends SdkTestSupport {

    private static void print(String job, Result r) {
        System.out.println("[example] " + job + " -> code " + r.code() + " " + r.json());
    }

    @Test
    public void playTheGame() {
        // setup() takes the Activity through create, start and resume, so the SDK's lifecycle
        // hooks have already run before initSdk.
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        print("init", initSdk());

        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adpos_id", "pos_video_csj");
        Result load = new Result();
        onWorker(() -> sdk().loadingAd(activity, ad, load));
        print("loadingAd", load.await(1));
        Result show = new Result();
        onWorker(() -> sdk().showAd(activity, ad, show));
        // Showing an ad can report more than one event, so the recorded codes and JSON strings are
        // printed pair by pair instead of through print.
        show.await(3);
        for (int i = 0; i < show.codes.size(); i++) {
            System.out.println("[example] showAd -> code " + show.codes.get(i) + " " + show.jsons.get(i));
        }

        Result share = new Result();
        sdk().share(activity, "example", share);
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("share") != null);
        // the dialog's rows: a title, then 微信, 微信朋友圈, QQ, QQZone; this device has no WeChat
        ((ViewGroup) activity.getFragmentManager().findFragmentByTag("share").getView()).getChildAt(1).performClick();
        print("share (WeChat)", share.await(1));

        Result save = new Result();
        sdk().saveGameData("{\"level\":3}", save);
        print("saveGameData", save.await(1));
        Result get = new Result();
        sdk().getGameData(get);
        print("getGameData", get.await(1));
        Result time = new Result();
        sdk().sdkGetServiceTime(time);
        print("sdkGetServiceTime", time.await(1));
        Result net = new Result();
        sdk().sdkNetworkState(activity, net);
        print("sdkNetworkState", net.await(1));
        // shake and uploadGame take no callback, so only the sending is printed.
        sdk().shake(100, "2");
        HashMap<String, Object> role = new HashMap<>();
        role.put("event", "1");
        role.put("rid", "role-1");
        sdk().uploadGame(role);
        System.out.println("[example] shake and uploadGame sent");

        List<String> products = new ArrayList<>();
        sdk().getProductList(activity, (code, msg, list) -> products.add("code " + code + " " + msg + " " + list));
        idleUntil(() -> !products.isEmpty());
        System.out.println("[example] getProductList -> " + products.get(0));
        PayOrderInfo order = new PayOrderInfo();
        // The time suffix gives each run a fresh cp order ID.
        order.setCpOrderID("cp-" + System.currentTimeMillis());
        order.setProductID("gold_60");
        order.setProductName("60金币");
        order.setAmount("600");
        order.setServerID("s1");
        order.setRoleID("role-1");
        order.setRoleName("hero");
        Result buy = new Result();
        sdk().buy(activity, order, buy);
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("pay") != null);
        View close = activity.getFragmentManager().findFragmentByTag("pay").getView()
                .findViewById(UIManager.getID(activity, "bn_iv_close"));
        // Clicking the close control of the pay dialog ends the purchase flow, and the answer the
        // buy callback then gives is printed.
        close.performClick();
        print("buy (closed)", buy.await(1));

        Result exit = new Result();
        sdk().exit(activity, exit);
        // Pressing the positive button of the latest AlertDialog confirms the exit prompt that the
        // exit call raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        print("exit", exit.await(1));
    }
}
