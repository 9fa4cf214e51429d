/*
 * Collects one end() call per entry in the process's HTTP ad cache and keeps the best ad among the
 * results. The last call caches the winner, unless its type is 7. It then clears the loading flag,
 * ends the load and posts the result to the main thread. With an empty cache the result is
 * reported at once with a null ad.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.ad.BnAdV2ModelNew;
import com.jaltano.bnsmallsdk.ad.entity.BnAdProcess;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;

import java.util.concurrent.atomic.AtomicInteger;

public class BnCountDownUtils {

    private final BnAdProcess bnAdProcess;
    private final OnCallBack onCallBack;
    private BnAdV2Entity targetAd;
    /**
     * Starts at the cache size; the end() call that brings it to zero finishes the round.
     */
    private final AtomicInteger count;

    private void showLog(String content) {
        SmallLog.show("BnCountDownUtils", content);
    }

    public BnCountDownUtils(BnAdProcess bnAdProcess, OnCallBack onCallBack) {
        this.bnAdProcess = bnAdProcess;
        int size = bnAdProcess.getHttpAdCache().size();
        showLog("init loading utils and size is " + size);
        if (size == 0) {
            backResult();
        }
        count = new AtomicInteger(size);
        this.onCallBack = onCallBack;
    }

    public synchronized void end(BnAdV2Entity bnAd) {

        // The first result is kept whatever its state, even when it is null or failed.
        if (targetAd == null) {
            targetAd = bnAd;
        } else if (bnAd != null && bnAd.getAdData() != null && bnAd.getAdState() == BnAdV2Entity.AD_LOAD_SUCCESS) {

            // Later ads can replace it only if they are in state 3 and have ad data. Such an ad
            // beats a kept ad without ad data. Price attribute 2 beats 3, a higher sort wins
            // within the same attribute, and on a tie the earlier ad stays.
            if (targetAd.getAdData() == null) {

                targetAd = bnAd;

            } else if (bnAd.getAdData().getPrice_attribute() == 2) {

                if (targetAd.getAdData().getPrice_attribute() == 2) {

                    if (bnAd.getAdData().getSort() > targetAd.getAdData().getSort()) {
                        targetAd = bnAd;
                    }

                } else if (targetAd.getAdData().getPrice_attribute() == 3) {

                    targetAd = bnAd;
                }


            } else if (bnAd.getAdData().getPrice_attribute() == 3) {

                if (targetAd.getAdData().getPrice_attribute() == 3) {

                    if (bnAd.getAdData().getSort() > targetAd.getAdData().getSort()) {
                        targetAd = bnAd;
                    }
                }
            }
        }


        // With a cache size of 3, the first two calls leave 2 and 1 and return early. Only the
        // third reaches zero and publishes.
        int remaining = count.decrementAndGet();
        showLog("end " + remaining);
        if (remaining != 0) {
            return;
        }

        // An ad of type 7 is still passed to the callback but is not stored in the model's cache.
        if (targetAd != null && targetAd.getAdData() != null && targetAd.getAdData().getType() != 7) {
            BnAdV2ModelNew.getInstance().setDataToCache(targetAd);
        }

        backResult();
    }

    private void backResult() {

        showLog("backResult");
        // The loading flag is cleared before the callback, so a new load can begin as soon as
        // results are out.
        bnAdProcess.getIsLoading().compareAndSet(true, false);
        bnAdProcess.endLoad();

        // Posting to the main looper lets the callback touch UI even when end() ran on a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCallBack != null) {
                    onCallBack.allResult(targetAd);
                }
            }
        });
    }

    public interface OnCallBack {
        void allResult(BnAdV2Entity bnAd);
    }
}
