/*
 * Holds a query entry point that creates a BnPayModel, plus a listener interface with start,
 * finish and error callbacks.
 */
package com.jaltano.bnsmallsdk.buy;

import com.jaltano.bnsmallsdk.buy.model.BnPayModel;

public class BnOrderHelper {


    public void queryOrder(OnQueryOrderListener listener) {
        BnPayModel model = new BnPayModel();
    }

    public interface OnQueryOrderListener {
        public void start();
        public void finish();
        public void error();
    }
}
