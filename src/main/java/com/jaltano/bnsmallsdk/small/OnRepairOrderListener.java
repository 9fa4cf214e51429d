package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * Result of the repair-order query: 2 with the paid orders still to send, 1 busy or failed.
 */
public interface OnRepairOrderListener {

    void onRepair(int code, String msg, List<BnRepairOrderEntity> list);
}
