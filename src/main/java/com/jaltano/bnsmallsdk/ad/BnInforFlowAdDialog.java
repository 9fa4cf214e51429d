/*
 * A dialog fragment that returns 0 as its layout id.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.base.BaseDialogFragment;

public class BnInforFlowAdDialog extends BaseDialogFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }
}
