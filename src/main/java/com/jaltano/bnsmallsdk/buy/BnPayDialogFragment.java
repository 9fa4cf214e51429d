/*
 * Shows a payment dialog with an order's product name and price, lets the user pick one of two
 * channels, and runs the payment. Confirm sends the channel code and order to BnPayModel.pay, and
 * on success BnPayHelper.switchPay routes the returned URL to an external app, a view intent or an
 * embedded web dialog. After WeChat or the web dialog returns, the fragment waits 1500 ms and
 * queries orders, matching the saved order number to decide between success and unknown. Every
 * outcome sets payResult and resultMsg, hides the loading dialog through endPay and closes, and
 * onDismiss turns payResult into a code for OnPayListener. setData and setOnPayListener must be
 * called before the view is built, because setDataToView reads both during init.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.manager.BnPayHelper;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnLoadingDialog;

import java.net.URLDecoder;
import java.util.List;

public class BnPayDialogFragment extends BaseDialogFragment {
    private TextView tvName,tvAmount,tvAliTxt,tvWxTxt;
    private ImageView ivAli,ivWx,ivClose;
    private Button bnBtnOk;
    private RelativeLayout rlAlipay,rlWx;
    /**
     * Order supplied by setData; setDataToView displays it and pay sends it to the server.
     */
    private PayOrderInfo orderInfo;
    /**
     * Selected channel: 1 is the first option (Alipay, sent as "10") and 2 the second (WeChat,
     * "20"); any other value shows both unselected and makes pay refuse to start.
     */
    private int payType = 1;
    /**
     * Receives the final outcome in onDismiss; when it is null, setDataToView returns without
     * filling the view and onDismiss only shows a toast.
     */
    private OnPayListener onPayListener;
    /**
     * Message passed to the listener along with payResult; cancelPay leaves it unchanged.
     */
    private String resultMsg;
    /**
     * -1 取消支付，0未知，1成功，2失败
     */
    private int payResult = -1;
    /**
     * Result record created in setData with the product and CP order IDs; pay later stores the
     * server order number in it with setC2, and afterQueryOrder matches queried orders against
     * that number.
     */
    private BnPayResultEntity bnPayResultEntity;
    private boolean isNative = true;
    /**
     * Set to 1 only just before the WeChat intent is launched, so onActivityResult queries the
     * order for request 51 only after that launch.
     */
    private int intentWxState = 0;
    /**
     * 0 while idle and 1 while a payment is in progress with the loading dialog showing; pay
     * refuses to start unless it is 0.
     */
    private int payState;

    /**
     *
     * 创建支付的Dialog
     */
    public static BnPayDialogFragment newInstance(){
        Bundle args = new Bundle();
        BnPayDialogFragment fragment = new BnPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String log) {
        SmallLog.show("BnPayDialogFragment",log);
    }

    @Override
    protected int getLayoutId() {
        // The layout id and every view id below are looked up through UIManager with the current
        // activity.
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_pay);
    }

    @Override
    protected void init() {
        // initView reads contentView, so it runs after the base init.
        super.init();
        initView();
    }

    private void initView(){
        bnBtnOk = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_btn_ok));
        tvName = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_name));
        tvAmount = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_amount));
        tvAliTxt = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_ali_text));
        tvWxTxt = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_wx_text));
        ivAli = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_ali_buyment_select));
        ivWx = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_wx_buyment_select));
        ivClose = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_close));
        rlAlipay = (RelativeLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_alipay));
        rlWx = (RelativeLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_wx));

        tvAliTxt.setText("支付宝");
        tvWxTxt.setText("微信");
        bnBtnOk.setText("确认");

        // Marks the default channel (payType 1) as selected; setDataToView then fills in the name
        // and amount, or closes the dialog with an error.
        updatePayView();
        setDataToView();

        // Confirm starts the payment; for each channel both its icon and its whole row select it.
        bnBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        // Closing counts as a cancel, which reaches the listener as code 4.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click cancel pay");
                cancelPay();
            }
        });
        ivAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });
        ivWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });
        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });
        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });
    }

    /**
     * Stores the order and starts a fresh result record; with a null order the record stays empty,
     * and setDataToView later reports the failure.
     */
    public void setData(PayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        bnPayResultEntity = new BnPayResultEntity();
        if (orderInfo != null) {
            bnPayResultEntity.setD9(orderInfo.getProductID());
            bnPayResultEntity.setXl(orderInfo.getCpOrderID());
        }
    }

    /**
     * Validates the order before showing it; each failed check closes the dialog with an error
     * result and its own message.
     */
    public void setDataToView() {
        // Without a listener this method neither fills the view nor reports anything.
        if (onPayListener == null) {
            return;
        }
        if (orderInfo == null) {
            getErrorCallBack("获取订单信息失败");
            return;
        }
        if (TextUtils.isEmpty(orderInfo.getProductName())) {
            getErrorCallBack("获取商品名称失败");
            return;
        }
        // -1 marks an amount that would not parse, so an amount string of exactly "-1" is rejected
        // as well.
        int amount = -1;
        try {
            amount = Integer.parseInt(orderInfo.getAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amount == -1) {
            getErrorCallBack("获取商品金额失败");
            return;
        }
        tvName.setText(orderInfo.getProductName());
        // The amount is in hundredths: "1999" parses to 1999 and displays as 19.99, while "100"
        // displays as 1.0 because concatenating a Double keeps one decimal.
        Double a = Double.valueOf(amount);
        Double b = a / 100;
        tvAmount.setText(b + "");
    }

    /**
     * synchronized together with the payState check keeps a second tap from sending a second order
     * while one is in flight.
     */
    private synchronized void pay() {
        String channel;
        if (payType == 1) {
            channel = "10";
        } else if (payType == 2) {
            channel = "20";
        } else {
            ToastUtils.show("请选着支付类型");
            return;
        }
        // payState is 1 from statrPay until endPay, so a tap during that time is rejected here.
        if (payState != 0) {
            ToastUtils.show("当前正在支付，请勿重复支付");
            return;
        }
        showLog("will start request order");
        // Shows the loading dialog and sets payState before the request goes out.
        statrPay();
        BnPayModel payModel = new BnPayModel();
        // The callback's code selects the path: 1 carries order data to route, 2 carries a server
        // message shown to the user, and any other code closes the dialog with an error.
        payModel.pay(channel, orderInfo, new BnPayModel.OnPayCallBack() {
            @Override
            public void result(int code, String msg, boolean isNative, BnOrderResultEntity data) {
                if (code == 1) {
                    showLog("upload order success");
                    BnPayDialogFragment.this.isNative = isNative;
                    // The order number is saved before routing, so the query after payment can
                    // match it.
                    if (bnPayResultEntity != null && data != null) {
                        bnPayResultEntity.setC2(data.getOrder_sn());
                        payFromType(data.getUrl());
                    } else {
                        showLog("upload order result data is null");
                        getErrorCallBack("请求订单数据失败，请稍后重试");
                    }
                } else if (code == 2) {
                    // For code 2 the message is shown first, and the dialog closes with an error
                    // when the user confirms, or at once if the message cannot be shown.
                    try {
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("支付提示")
                                .setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getErrorCallBack(msg);
                                    }
                                }).show();
                    } catch (Exception e) {
                        showLog("upload order show error dialog error: " + e.getMessage());
                        e.printStackTrace();
                        getErrorCallBack(msg);
                    }
                } else {
                    showLog("upload order error");
                    getErrorCallBack(msg);
                }
            }
        });
    }

    /**
     * Hands the server URL to BnPayHelper, whose callbacks either leave the app for the payment or
     * end the dialog with a result.
     */
    private void payFromType(String json) {
        showLog("switch channel to pay");
        BnPayHelper.switchPay(json, new BnPayHelper.OnSwitchPayCallBack() {
            @Override
            public void onBnCallBack(String[] arrays) {
                // arrays[1] names the action: "pclose" cancels, "fly" opens the URL-decoded
                // arrays[2], and any other action closes with an error.
                switch (arrays[1]) {
                    case "pclose":
                        showLog("switch channel bn pclose");
                        cancelPay();
                        break;
                    case "fly":
                        showLog("switch channel bn fly");
                        if (arrays.length > 2) {
                            try {
                                String url = URLDecoder.decode(arrays[2], "utf-8");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // When request 53 comes back, onActivityResult treats it as a
                                // cancel.
                                startActivityForResult(intent, 53);
                                // The break sits inside the try, so a failed decode or launch
                                // falls through to the log lines below.
                                break;
                            } catch (Exception e) {
                                showLog("switch channel bn fly error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // No break follows, so a missing arrays[2] or a failed launch falls into
                        // default and closes the dialog with an error.
                        showLog("switch channel bn fly error, size < 2");
                    default:
                        getErrorCallBack("跳转支付渠道失败");
                        break;
                }
            }

            @Override
            public void onOtherCallBack(String url) {
                // return skips the error only when the launch succeeded; any exception falls
                // through to the error result.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(intent, 53);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getErrorCallBack("跳转支付渠道失败");
            }

            @Override
            public void onWxCallBack(String url) {
                intentToWx(url);
            }

            @Override
            public void onHttpCallBack(String url) {
                // An empty URL or an exception while opening the web dialog both end in the error
                // result.
                try {
                    if (!TextUtils.isEmpty(url)) {
                        openWebView(url);
                        return;
                    }
                } catch (Exception e) {
                    showLog("switch http error " + e.getMessage());
                    e.printStackTrace();
                }
                getErrorCallBack("打开支付页面错误，请稍后重试");
            }

            @Override
            public void error(String msg) {
                showLog("switch channel error");
                getErrorCallBack("跳转支付渠道失败");
            }
        });
    }

    protected void intentToWx(String url) {
        if (isWxClientAvailable(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivityForResult needs the fragment to be attached, so a detached fragment
            // returns without launching or reporting anything.
            if (!isAdded()) {
                return;
            }
            intentWxState = 1;
            startActivityForResult(intent, 51);
        } else {
            getErrorCallBack("请检查是否已安装微信APP");
        }
    }

    /**
     * Scans every installed package for an exact match on the WeChat package name.
     */
    private boolean isWxClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0; i < pinfo.size(); i++) {
                if(pinfo.get(i).packageName.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the web payment as a child dialog; whatever type it reports, the outcome is settled by
     * querying the order, not by that type.
     */
    private void openWebView(String url) {
        showLog("will open webview");
        BnWebPayDialogFragment fragment = BnWebPayDialogFragment.newInstance();
        if (fragment.isAdded()) {
            return;
        }
        fragment.setData(url);
        fragment.setOnPayDialogResult(new BnWebPayDialogFragment.OnPayDialogResult() {
            @Override
            public void onResult(int type, String msg) {
                showLog("the pay from webview result is " + type);
                queryPayResult();
            }
        });
        // Using the child fragment manager attaches the web dialog to this dialog fragment.
        fragment.show(getChildFragmentManager(), "payweb");
    }

    /**
     * Posts the order query to the main looper after 1500 ms; if posting throws, the result is
     * reported as unknown.
     */
    private void queryPayResult() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLog("time over, will query order");
                    lazyQueryPayResult();
                }
            }, 1500);
        } catch (Exception e) {
            showLog("will query order error " + e.getMessage());
            e.printStackTrace();
            getUnknowCallBack("支付结果未知，若已支付，请重新进入游戏查看");
        }

    }

    /**
     * Any code other than 1 ends in an unknown result rather than an error, and the message tells
     * the user to check again in the game.
     */
    private void lazyQueryPayResult() {
        BnPayModel model = new BnPayModel();
        model.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> uploadlist) {
                showLog("query order result " + code);
                if (code == 1) {
                    afterQueryOrder(uploadlist);
                } else {
                    getUnknowCallBack("支付结果未知，若已支付，请重新进入游戏查看");
                }
            }
        });
    }

    /**
     * Reports success only when a queried entry's C2 equals the order number saved in pay. A null
     * list, no match or an empty saved number give unknown. Example: saved "A1" with a list of
     * [B2, A1] succeeds on the second entry.
     */
    private void afterQueryOrder(List<BnPayResultEntity> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (bnPayResultEntity != null &&
                        !TextUtils.isEmpty(bnPayResultEntity.getC2()) &&
                        bnPayResultEntity.getC2().equals(list.get(i).getC2())) {
                    getSuccessCallBack("支付成功");
                    return;
                }
            }
        }
        getUnknowCallBack("支付结果未知，若已支付，请重新进入游戏查看");
    }

    /**
     * Re-selecting the current channel does nothing; a different channel is stored and the icons
     * are redrawn.
     */
    private void select(int index) {
        if (index != payType) {
            payType = index;
            updatePayView();
        }
    }

    private void updatePayView() {
        if (payType == 1) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_select));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
        } else if (payType == 2) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_select));
        } else {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
        }
    }

    /**
     * 设置支付结果回调
     * @param onPayListener
     */
    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    /**
     * Each result helper sets payResult and resultMsg, hides the loading dialog, then closes;
     * onDismiss turns payResult into the listener's code.
     */
    private void getSuccessCallBack(String msg) {
        payResult = 1;
        resultMsg = msg;
        endPay();
        onClose();
    }

    /**
     * The unknown result is recorded and the dialog closed first, and only then is the alert built
     * on the activity; its confirm button repeats the same recording and close.
     */
    private void getUnknowCallBack(String msg) {
        unknowCallBack(msg);
        showLog("sdk exit");
        try {
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("支付提示")
                    .setMessage(msg)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unknowCallBack(msg);
                        }
                    }).show();
        } catch (Exception e) {
            showLog("exitgame error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unknowCallBack(String msg) {
        payResult = 0;
        resultMsg = msg;
        endPay();
        onClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 51 && intentWxState == 1) {
            // Cleared first, so a repeated result for request 51 does not query a second time.
            intentWxState = 0;
            queryPayResult();
        } else if (requestCode == 53) {
            cancelPay();
        }
    }

    private void getErrorCallBack(String msg) {
        payResult = 2;
        resultMsg = msg;
        endPay();
        onClose();
    }

    /**
     * resultMsg is left as it was, because onDismiss uses its own cancel message when payResult is
     * -1.
     */
    private void cancelPay() {
        payResult = -1;
        endPay();
        onClose();
    }

    private void statrPay() {
        BnLoadingDialog.getInstance().show(getActivity(), "正在支付");
        payState = 1;
    }

    /**
     * Only the first call after statrPay dismisses the shared loading dialog; later calls do
     * nothing because payState is already 0.
     */
    private void endPay() {
        if (payState != 0) {
            BnLoadingDialog.getInstance().dismiss();
            payState = 0;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onPayListener != null) {
            if (payResult == -1) {
                onPayListener.result(4,"取消支付", null);
                ToastUtils.show("取消支付");
            } else if (payResult == 0) {
                onPayListener.result(8, resultMsg, bnPayResultEntity);
            } else if (payResult == 1) {
                onPayListener.result(2, resultMsg, bnPayResultEntity);
                ToastUtils.show("支付成功");
            } else if (payResult == 2) {
                onPayListener.result(1, resultMsg, bnPayResultEntity);
                ToastUtils.show("支付失败：" + resultMsg);
            } else {
                onPayListener.result(8,"支付结果未知", bnPayResultEntity);
            }
        } else {
            showLog("the onPayDialogResult is null");
            ToastUtils.show("支付异常，系统内部异常");
        }
    }
}
