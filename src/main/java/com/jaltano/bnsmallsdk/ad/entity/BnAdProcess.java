package com.jaltano.bnsmallsdk.ad.entity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BnAdProcess {
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    public AtomicBoolean getIsLoading() {
        return isLoading;
    }

    private void showLog(String message) {
        SmallLog.show("BnAdProcess",message);
    }

    /**
     * Hands out the oldest cached entry and removes it, so each entry is returned once, in
     * insertion order. Returns null when the list is empty.
     */
    public synchronized BnAdV2Entity getCacheData(){
        showLog("get cache data size "+bnAdDatas.size());
        BnAdV2Entity bnAdV2Entity = null;
        if (bnAdDatas != null && bnAdDatas.size() > 0) {
            showLog("get cache data ad "+bnAdDatas.get(0).getAdData().getAdunion_adid());
            bnAdV2Entity = bnAdDatas.get(0);
            bnAdDatas.remove(0);
        }
        return bnAdV2Entity;
    }

    public void setIsLoading(AtomicBoolean isLoading) {
        this.isLoading = isLoading;
    }

    private List<BnAdV2Entity> bnAdDatas = Collections.synchronizedList(new ArrayList<BnAdV2Entity>());

    public List<BnAdV2Entity> getBnAdDatas() {
        return bnAdDatas;
    }

    public void setBnAdDatas(List<BnAdV2Entity> bnAdDatas) {
        this.bnAdDatas = bnAdDatas;
    }

    private List<AdObtainV2Entity> httpAdCache = new ArrayList<>();
    private long cacheTime;

    /**
     * cacheTime starts at 0, so this returns null until setHttpAdCache has run. An expired read
     * also swaps in an empty list.
     */
    public List<AdObtainV2Entity> getHttpAdCache() {
        // cached ad list expires after two minutes
        if(System.currentTimeMillis() - cacheTime >= 2 * 60 * 1000){
            httpAdCache = new ArrayList<>();
            return null;
        }
        return httpAdCache;
    }

    /**
     * Restarts the two-minute window. For example, set at t: a read at t + 119999 ms returns the
     * list, and a read at t + 120000 ms returns null.
     */
    public void setHttpAdCache(List<AdObtainV2Entity> httpAdCache) {
        this.httpAdCache = httpAdCache;
        cacheTime = System.currentTimeMillis();
    }

    private AtomicBoolean isShow = new AtomicBoolean(false);

    public AtomicBoolean getIsShow() {
        return isShow;
    }

    public void setIsShow(AtomicBoolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Any message sent here releases the lock taken by startLoad. It also clears handler, so the
     * next creatHandler builds a new one, and quits a loading thread's looper so that thread
     * returns from creatHandler.
     */
    class EndLoadHandler extends Handler {
        public EndLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLog("exit lock");
            // Cleared before the unlock: the next load makes its own handler.
            handler = null;
            lock.unlock();
            if (getLooper() != Looper.getMainLooper()) {
                getLooper().quit();
            }
        }
    }

    public Lock lock = new ReentrantLock();

    /**
     * Blocks until no other load holds the lock. The lock is released only through endLoad's
     * message.
     */
    public void startLoad(){
        lock.lock();
    }

    private volatile Handler handler;
    /**
     * An end that came before the loading thread had its handler; the handler delivers it when
     * it is made.
     */
    private boolean endPending;

    /**
     * On a loading thread, Looper.loop() keeps the calling thread here until the load has ended.
     * Looper.prepare() throws if the thread already has a looper. The main thread is not held:
     * its looper is already running and delivers the end.
     */
    public void creatHandler(){
        if (handler == null) {
            if(Looper.myLooper() != Looper.getMainLooper()){
                Looper.prepare();
                setHandler(new EndLoadHandler(Looper.myLooper()));
                Looper.loop();
            }else if (((ReentrantLock) lock).isHeldByCurrentThread()) {
                // Only while the main thread holds the lock of its own load; a load that has
                // already ended leaves nothing to wait for.
                setHandler(new EndLoadHandler(Looper.getMainLooper()));
            }
        }
    }

    private synchronized void setHandler(Handler loadHandler) {
        handler = loadHandler;
        if (endPending) {
            endPending = false;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The unlock runs on the handler's looper thread. An end that comes before the loading thread
     * has made its handler (an ad that needs no loading ends at once on the pool thread) is kept,
     * and setHandler delivers it.
     */
    public synchronized void endLoad(){
        if (handler != null) {
            handler.sendEmptyMessage(0);
        } else {
            endPending = true;
        }
    }
}
