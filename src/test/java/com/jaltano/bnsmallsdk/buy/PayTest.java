/*
 * Drives the SDK's buy flow through its dialogs against the test server. The "pay" fragment shows
 * the product and two pay channels, and its OK button creates an order through ORDER and opens a
 * web pay dialog tagged "payweb". Leaving that page makes the SDK query the order through QUERY
 * and answer the game: 2 with the ids when paid, 8 when unknown, 4 on close and 1 for a refused or
 * failed buy. Other tests cover delivery acknowledged through NOTIFY, the repair listener, the
 * product list and subscription info. The helpers keep the order the flow needs: buy, idle so the
 * dialog is added, confirm, wait for the web page, then move the clock past the query delay.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.SdkTestSupport;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.standin.Config;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTest extends SdkTestSupport {

    private static final String ORDER = "/light-game-api/unified-order";
    private static final String QUERY = "/light-game-api/push-olog";
    private static final String NOTIFY = "/light-game-api/notify-order";

    @Test
    public void buyShowsOrderSwitchesChannelCreatesOrderAndUnpaidAnswersUnknown() {
        initSdk();
        Result buy = new Result();
        sdk().buy(activity, order("cp_001", "60金币"), buy);
        // The pay dialog is added through the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pay = payDialog();
        // The laid-out dialog view must be at least 250 px wide, so a collapsed dialog fails here.
        assertTrue("pay dialog width " + pay.getView().getWidth(), pay.getView().getWidth() >= 250);
        assertEquals("60金币", ((TextView) view(pay, BnR.id.bn_tv_product_name)).getText().toString());
        // The order amount 1990 is shown as "19.9", that is 1990 divided by 100 without a trailing
        // zero.
        assertEquals("19.9", ((TextView) view(pay, BnR.id.bn_tv_product_amount)).getText().toString());
        // The ali mark starts selected and tapping the wx row selects wx. Tapping the ali mark
        // switches back, and the final tap on the wx mark leaves wx chosen. The order then records
        // pay_type "20", while the paid test keeps the default and records "10".
        assertMarks(pay, BnR.drawable.bn_buy_select, BnR.drawable.bn_buy_unselect);
        view(pay, BnR.id.bn_rl_buy_wx).performClick();
        assertMarks(pay, BnR.drawable.bn_buy_unselect, BnR.drawable.bn_buy_select);
        view(pay, BnR.id.bn_iv_ali_buyment_select).performClick();
        assertMarks(pay, BnR.drawable.bn_buy_select, BnR.drawable.bn_buy_unselect);
        view(pay, BnR.id.bn_iv_wx_buyment_select).performClick();

        String orderSn = confirmAndOpenWebPay(pay);
        assertEquals(1, server.requests(ORDER).size());
        assertEquals("20", server.requests(ORDER).get(0).get("pay_type"));
        assertEquals("1990", server.order(orderSn).get("money"));
        assertEquals("cp_001", server.order(orderSn).get("cp_trade_sn"));
        assertEquals("unpaid", server.order(orderSn).get("state"));

        // The player leaves the pay page with the back key: the SDK asks the server about the order.
        Dialog web = webPayDialog(pay).getDialog();
        // A back press reaches the dialog only as a down event followed by an up event, so both
        // are sent.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The SDK delays its query after the page closes, so the clock is moved on until the
        // answer 8 arrives with no SDK order id.
        awaitAfterQueryDelay(buy);
        assertEquals(1, server.requests(QUERY).size());
        assertEquals(8, buy.code());
        assertNull(buy.get("pay_bn_oid"));
    }

    @Test
    public void paidOrderAnswersTwoWithTheOrderIds() {
        initSdk();
        Result buy = new Result();
        sdk().buy(activity, order("cp_002", "60金币"), buy);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pay = payDialog();
        String orderSn = confirmAndOpenWebPay(pay);
        assertEquals("10", server.order(orderSn).get("pay_type"));
        server.markPaid(orderSn);
        // The pay page closes itself through the SDK's own scheme, reporting success.
        WebView webView = webView(pay);
        // The close url is passed to the WebViewClient as the page would load it; true means the
        // SDK handles it instead of the WebView. With the order marked paid, the answer is 2 with
        // the SDK order id, the game's order id and the product id.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "f23ed13e://pclose/1"));
        awaitAfterQueryDelay(buy);
        assertEquals(buy.json().toString(), 2, buy.code());
        assertEquals(orderSn, buy.get("pay_bn_oid"));
        assertEquals("cp_002", buy.get("pay_cp_oid"));
        assertEquals("cp_gold_60", buy.get("pay_pid"));
    }

    @Test
    public void closeButtonMissingNameAndSecondBuyAnswerWithoutAnOrder() {
        initSdk();
        Result noName = new Result();
        // An empty product name is refused with 1 before any dialog is added.
        sdk().buy(activity, order("cp_003", ""), noName);
        assertEquals(1, noName.await(1).code());
        assertNull(activity.getFragmentManager().findFragmentByTag("pay"));

        Result first = new Result();
        sdk().buy(activity, order("cp_004", "60金币"), first);
        shadowOf(Looper.getMainLooper()).idle();
        Result second = new Result();
        // A second buy while the first dialog is open answers 1 at once and leaves the first buy
        // unanswered.
        sdk().buy(activity, order("cp_005", "60金币"), second);
        assertEquals(1, second.await(1).code());
        assertTrue(first.codes.isEmpty());

        // Closing answers the first buy with 4 and removes the dialog. No order was ever
        // requested, and the next buy can open a fresh dialog.
        view(payDialog(), BnR.id.bn_iv_close).performClick();
        assertEquals(4, first.await(1).code());
        assertNull(activity.getFragmentManager().findFragmentByTag("pay"));
        assertTrue(server.requests(ORDER).isEmpty());

        // The dialog is gone, so the next buy opens a new one.
        sdk().buy(activity, order("cp_006", "60金币"), new Result());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(payDialog());
    }

    @Test
    public void orderWithoutDataOrWithALinkNoAppOpensAnswersFail() {
        initSdk();
        // Mapping ORDER to null makes the server answer without data, and the buy answers 1.
        server.config().successData.put(ORDER, null);
        assertEquals(1, confirm("cp_011").await(1).code());

        HashMap<String, Object> data = new HashMap<>();
        data.put("order_sn", "BN_link");
        data.put("url", "alipays://platformapi/startapp?order=BN_link");
        server.config().successData.put(ORDER, data);
        // With checkActivities on, Robolectric throws when no activity handles an intent. The link
        // the order returns therefore cannot open, and the buy answers 1.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(1, confirm("cp_012").await(1).code());
    }

    @Test
    public void sendProductKeepsTheOrderUntilTheServerAcknowledgesIt() {
        initSdk();
        String orderSn = buyUnpaid("cp_007");
        server.markPaid(orderSn);
        sdk().sendProduct(activity, "BN_no_such_order");
        // Right after both calls, the two order numbers are in the local table, the real one
        // first. A row is removed only once the server acknowledges it.
        sdk().sendProduct(activity, orderSn);
        assertEquals(Arrays.asList(orderSn, "BN_no_such_order"), BnPayOrderService.getOrderList(activity));
        idleUntil(() -> !BnPayOrderService.getOrderList(activity).contains(orderSn));
        assertEquals("notified", server.order(orderSn).get("state"));
        // One notify request is sent per order, the unknown one included.
        assertEquals(2, server.requests(NOTIFY).size());
        // The server did not acknowledge the unknown order, so its row stays.
        assertEquals(Collections.singletonList("BN_no_such_order"), BnPayOrderService.getOrderList(activity));
    }

    @Test
    public void repairListenerSetAfterInitGetsPaidOrdersTheLocalTableLacks() {
        initSdk();
        String lost = buyUnpaid("cp_008");
        String held = buyUnpaid("cp_009");
        // cp_010 stays unpaid and held is paid but already in the local table, so lost is the only
        // paid order the table lacks.
        buyUnpaid("cp_010");
        server.markPaid(lost);
        server.markPaid(held);
        BnPayOrderService.insertAll(activity, held);

        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<BnRepairOrderEntity> orders = new ArrayList<>();
        // The listener is set after init yet still receives exactly one callback, code 2, listing
        // just the lost order.
        sdk().setOnRepairListener((code, msg, list) -> {
            if (list != null) {
                orders.addAll(list);
            }
            codes.add(code);
        });
        idleUntil(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(1, orders.size());
        assertEquals(lost, orders.get(0).getBnOId());
        assertEquals("cp_008", orders.get(0).getCpOId());
        assertEquals("cp_gold_60", orders.get(0).getProductId());
    }

    @Test
    public void productListComesFromTheServer() {
        initSdk();
        // The products are changed after init, and the SDK must report them as maps in the
        // server's order with code 1.
        server.config().products = Arrays.asList(
                new Config.Product("cp_a", "ga_a", "1.00"), new Config.Product("cp_b", "ga_b", "68.00"));
        List<Object> got = new CopyOnWriteArrayList<>();
        sdk().getProductList(activity, (code, msg, list) -> {
            got.add(code);
            got.add(list);
        });
        idleUntil(() -> got.size() == 2);
        assertEquals(1, got.get(0));
        List<HashMap<String, Object>> expected = Arrays.asList(product("cp_a", "ga_a", "1.00"), product("cp_b", "ga_b", "68.00"));
        assertEquals(expected, got.get(1));
    }

    @Test
    public void subscriptionInfoAnswersNoActiveSubscription() {
        initSdk();
        Result sub = new Result();
        // The server has no active subscription, so the answer is 2 with an empty sub_info array.
        // An empty id list answers 0.
        sdk().getSubProductInfo(Arrays.asList("vip_month", "vip_year"), sub);
        sub.await(1);
        assertEquals(2, sub.code());
        assertEquals(0, sub.json().optJSONArray("sub_info").length());
        Result none = new Result();
        sdk().getSubProductInfo(new ArrayList<String>(), none);
        assertEquals(0, none.await(1).code());
    }

    // ---------------------------------------------------------------- helpers

    private static PayOrderInfo order(String cpOrderId, String name) {
        // Every buy uses the same product, cp_gold_60 at 1990; only the game order id and the name
        // vary between tests.
        PayOrderInfo info = new PayOrderInfo();
        info.setCpOrderID(cpOrderId);
        info.setAmount("1990");
        info.setProductName(name);
        info.setProductID("cp_gold_60");
        info.setServerID("s1");
        info.setRoleID("role_1");
        info.setRoleName("勇者");
        return info;
    }

    private static HashMap<String, Object> product(String cp, String ga, String price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cp_pid", cp);
        map.put("ga_pid", ga);
        map.put("price", price);
        return map;
    }

    /** Buys and confirms the pay dialog. */
    private Result confirm(String cpOrderId) {
        // Clicks OK without waiting for the web page, so a test whose order fails sees its answer
        // directly.
        Result buy = new Result();
        sdk().buy(activity, order(cpOrderId, "60金币"), buy);
        shadowOf(Looper.getMainLooper()).idle();
        view(payDialog(), BnR.id.bn_btn_ok).performClick();
        return buy;
    }

    /** Buys, confirms, leaves the pay page and waits for the unknown result; returns the order number. */
    private String buyUnpaid(String cpOrderId) {
        Result buy = new Result();
        sdk().buy(activity, order(cpOrderId, "60金币"), buy);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pay = payDialog();
        String orderSn = confirmAndOpenWebPay(pay);
        WebView webView = webView(pay);
        // The /0 close leaves the page without payment, and the buy must answer 8. The order
        // number is returned so the caller can mark it paid later.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "f23ed13e://pclose/0");
        awaitAfterQueryDelay(buy);
        assertEquals(8, buy.code());
        return orderSn;
    }

    /** Confirms the pay dialog and waits for the web pay page; returns the order number in its url. */
    private String confirmAndOpenWebPay(Fragment pay) {
        view(pay, BnR.id.bn_btn_ok).performClick();
        idleUntil(() -> webPayDialog(pay) != null);
        // The order number is the order_sn query parameter of the last url the pay WebView loaded.
        String url = shadowOf(webView(pay)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay/page.html"));
        return Uri.parse(url).getQueryParameter("order_sn");
    }

    /** The pay dialog waits 1.5 s before it asks the server about the order: move the clock on until it answers. */
    private static void awaitAfterQueryDelay(Result buy) {
        long end = System.currentTimeMillis() + 20000;
        while (buy.codes.isEmpty()) {
            // Each step moves the main looper's clock on by 100 ms, so a 1.5 s delay passes after
            // about 15 steps. The 20 s wall-clock limit ends a test whose answer never comes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue("no pay result", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Fragment payDialog() {
        return activity.getFragmentManager().findFragmentByTag("pay");
    }

    private static DialogFragment webPayDialog(Fragment pay) {
        return (DialogFragment) pay.getChildFragmentManager().findFragmentByTag("payweb");
    }

    private WebView webView(Fragment pay) {
        // The pay WebView is the first child of the yh_fl_content frame in the web pay dialog.
        return (WebView) ((ViewGroup) view(webPayDialog(pay), BnR.id.yh_fl_content)).getChildAt(0);
    }

    private View view(Fragment fragment, String id) {
        // Ids are names resolved to resource ids through UIManager at run time.
        return fragment.getView().findViewById(UIManager.getID(activity, id));
    }

    private void assertMarks(Fragment pay, String ali, String wx) {
        assertEquals(UIManager.getDrawable(activity, ali), resId(view(pay, BnR.id.bn_iv_ali_buyment_select)));
        assertEquals(UIManager.getDrawable(activity, wx), resId(view(pay, BnR.id.bn_iv_wx_buyment_select)));
    }

    private static int resId(View image) {
        // The shadow keeps the resource id the drawable was created from, so each mark is compared
        // as an id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
