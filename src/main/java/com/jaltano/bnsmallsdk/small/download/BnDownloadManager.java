package com.jaltano.bnsmallsdk.small.download;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Knows which urls BnDownloadHelper is downloading right now, so one url is not fetched twice at
 * the same time.
 */
public class BnDownloadManager {

    private static volatile BnDownloadManager bnDownloadManager;
    private final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

    public static BnDownloadManager getInstance() {
        if (bnDownloadManager == null) {
            synchronized (BnDownloadManager.class) {
                if (bnDownloadManager == null) {
                    bnDownloadManager = new BnDownloadManager();
                }
            }
        }
        return bnDownloadManager;
    }

    public boolean isDownloading(String url) {
        return url != null && downloadingUrls.contains(url);
    }

    /**
     * Marks the url as downloading; false when it already is.
     */
    boolean start(String url) {
        return downloadingUrls.add(url);
    }

    void finish(String url) {
        downloadingUrls.remove(url);
    }
}
