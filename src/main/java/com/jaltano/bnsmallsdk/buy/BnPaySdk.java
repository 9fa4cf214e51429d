/*
 * Runs payment and recovery of lost orders. pay checks the order, uses payState to refuse a second
 * payment while one is open, and shows BnPayDialogFragment on the activity taken from
 * BnSmallManager. A wrapper listener resets payState and then passes the dialog's result on.
 * repairOrder and repairOrderFromInit share isInit, lazyRepairState, queryState and the stored
 * listener, so a repair requested before init is held and run once init is marked. queryOrder
 * fetches server orders through BnPayModel; filterOrder drops those whose id is in
 * BnPayOrderService's local list and reports the rest with code 2, while a failed query reports
 * code 1.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付SDK，作为中间层，负责调用支付页面，掉单检测
 */
public class BnPaySdk {

    /**
     * volatile lets other threads see the instance only after it is fully constructed, which the
     * double-checked locking below relies on.
     */
    private static volatile BnPaySdk bnPaySdk;// 单例

    /**
     * 获取支付SDK实例
     */
    public static BnPaySdk getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (bnPaySdk == null) {
            synchronized (BnPaySdk.class) {
                if (bnPaySdk == null) {
                    bnPaySdk = new BnPaySdk();
                }
            }
        }
        return bnPaySdk;
    }

    private OnPayListener mOnPayListener;
    /**
     * 1 while the pay dialog is open, 0 otherwise; the dialog callback and the show-failure path
     * set it back to 0.
     */
    private int payState;// 支付状态
    /**
     * Set to 1 when repairOrder runs before init; repairOrderFromInit clears it and starts the
     * deferred query.
     */
    private int lazyRepairState = 0;// 延迟补单状态
    /**
     * 1 from queryOrder until endQueryOrder; while nonzero, both repair entry points answer code 1
     * at once.
     */
    private int queryState = 0;// 查询状态
    private boolean isInit;// 是否初始化
    /**
     * A later repairOrder call replaces the earlier listener, so only the newest one gets the
     * query result.
     */
    private OnRepairOrderListener onRepairOrderListener;// 补单监听

    private void showLog(String msg) {
        SmallLog.show("BnPaySdk", msg);
    }

    /**
     * 开始补单
     * 补单的规则：
     * isInit = true，直接查询
     * isInit = false, 会保存查询的监听，然后查询状态改为延迟查询，等初始化时再查询
     */
    public void repairOrder(OnRepairOrderListener onRepairOrderListener) {
        showLog("will repair order");
        if (queryState != 0) {// 正在查询，则返回，不可重复查询
            showLog("repair order now");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        synchronized (bnPaySdk) {//加锁
            this.onRepairOrderListener = onRepairOrderListener;
            // Before init the listener is stored but gets no callback yet; the query waits for
            // repairOrderFromInit.
            if (!isInit) {// 是否初始化
                showLog("repair order not init, will start lazy");
                lazyRepairState = 1;// 是否延迟补单
                return;
            }
            queryOrder();
        }
    }

    /**
     * 从初始化处进行补单
     */
    public void repairOrderFromInit() {
        // With no listener stored, this only marks init, so a later repairOrder queries directly.
        if (onRepairOrderListener == null) {
            showLog("repair from init cancel, no setting listener");
            isInit = true;
            return;
        }
        if (queryState != 0) {// 正在查询
            showLog("repair order not init, will start lazy");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        synchronized (bnPaySdk) {//加锁
            isInit = true;
            // A query runs here only when repairOrder parked one; otherwise marking init just lets
            // later calls query directly.
            if (lazyRepairState == 1) {// 是否延迟补单
                lazyRepairState = 0;
                queryOrder();
            }
        }
    }

    /**
     * 开始查询订单
     */
    private void queryOrder() {
        showLog("will start query order");
        // Set before the asynchronous request so repeat requests are rejected while it is in
        // flight.
        queryState = 1;
        // 开始调用后台查询接口
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int resultCode, String resultMsg, List<BnPayResultEntity> bnPayResultEntities) {
                // Success needs code 1 and a non-null list; any other answer clears queryState and
                // reports code 1 with the server message.
                if (resultCode == 1 && bnPayResultEntities != null) {
                    // 开始对比订单和过滤
                    showLog("will filter order");
                    BnPaySdk.this.filterOrder(bnPayResultEntities);
                } else {// 查询失败，返回错误
                    endQueryOrder();
                    showLog("query order error " + resultMsg);
                    if (onRepairOrderListener != null) {
                        onRepairOrderListener.onRepair(1, resultMsg, null);
                    }
                }
            }
        });
    }

    /**
     * 结束查询订单，重置查询状态
     */
    private void endQueryOrder() {
        queryState = 0;
    }

    /**
     * 过滤掉已经回调的订单
     */
    private void filterOrder(List<BnPayResultEntity> bnPayResultEntities) {
        // Ids of orders already recorded locally; matching server orders are not repaired again.
        List<String> bnOIdList = BnPayOrderService.getOrderList(BnSmallManager.getInstance().getApplicationContext());
        List<BnRepairOrderEntity> bnRepairOrderEntityList = new ArrayList<BnRepairOrderEntity>();
        // Example: the server returns orders whose C2 is "a", "b" and "c", and the local list
        // holds "b", so only "a" and "c" become repair entries.
        for (int j = 0; j < bnPayResultEntities.size(); j++) {
            boolean has = false;
            for (int i = 0; i < bnOIdList.size(); i++) {
                String bnOId = bnOIdList.get(i);
                if (bnPayResultEntities.get(j) == null || bnPayResultEntities.get(j).getC2().equals(bnOId)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                BnRepairOrderEntity bnRepairOrderEntity = new BnRepairOrderEntity();
                bnRepairOrderEntity.setBnOId(bnPayResultEntities.get(j).getC2());
                bnRepairOrderEntity.setCpOId(bnPayResultEntities.get(j).getXl());
                bnRepairOrderEntity.setProductId(bnPayResultEntities.get(j).getD9());
                bnRepairOrderEntityList.add(bnRepairOrderEntity);
            }
        }
        // 结束查询订单
        endQueryOrder();
        if (onRepairOrderListener != null) {
            // Code 2 is reported even when no order needs repair and the list is empty.
            onRepairOrderListener.onRepair(2, "获取订单成功", bnRepairOrderEntityList);
        }
    }

    /**
     * 开始支付
     *
     * @param payOrderInfo 支付下单信息
     */
    public void pay(PayOrderInfo payOrderInfo, OnPayListener onPayListener) {
        // With no listener there is nowhere to report, so the call returns silently.
        if (onPayListener == null) {// 支付监听
            return;
        }
        // Order id, amount, product name and product id must all be non-empty; otherwise the
        // caller gets code 1.
        if (payOrderInfo == null || TextUtils.isEmpty(payOrderInfo.getCpOrderID()) ||
                TextUtils.isEmpty(payOrderInfo.getAmount()) || TextUtils.isEmpty(payOrderInfo.getProductName()) ||
                TextUtils.isEmpty(payOrderInfo.getProductID())) {
            showLog("pay error, data has null");
            onPayListener.result(1, "下单失败，请检查参数是否正确", null);
            return;
        }
        if (payState != 0) {
            showLog("pay error, pay now");
            onPayListener.result(1, "当前正在支付，请勿重复支付", null);
            return;
        }
        // Set before the dialog is shown, so a second pay call made while it is open gets code 1.
        payState = 1;// 支付状态
        try {
            showLog("will show pay dialog");
            mOnPayListener = onPayListener;// 支付监听
            // The pay context must be an Activity; a failed cast or a null context falls into the
            // catch and is reported as code 1.
            Activity activity = (Activity) BnSmallManager.getInstance().getPayContexy();
            FragmentManager fragmentManager = activity.getFragmentManager();// 碎片管理器
            BnPayDialogFragment bnPayDialogFragment = BnPayDialogFragment.newInstance();// 获取新的
            bnPayDialogFragment.setData(payOrderInfo);// 设置支付订单信息
            // 设置支付监听
            bnPayDialogFragment.setOnPayListener(new OnPayListener() {
                @Override
                public void result(int resultCode, String resultMsg, BnPayResultEntity bnPayResultEntity) {
                    showLog("close pay dialog");
                    payState = 0;
                    if (mOnPayListener != null) {
                        mOnPayListener.result(resultCode, resultMsg, bnPayResultEntity);
                    }
                }
            });
            bnPayDialogFragment.show(fragmentManager, "pay");
        } catch (Exception e) {// 展示支付框出错
            e.printStackTrace();
            showLog("show pay dialog error " + e.getMessage());
            payState = 0;// 支付状态
            if (mOnPayListener != null) {
                mOnPayListener.result(1, "打开支付页面失败，请稍后重试", null);
            }
        }
    }
}
