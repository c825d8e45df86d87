/*
 * Keeps a process-wide counter that callers raise and lower, reached through one lazily created
 * instance. The volatile field with double-checked locking creates that instance once across
 * threads. The AtomicInteger lets any thread change or read the count without locking.
 */
package com.dradenix.skinshop.view;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SkinDownloadManager {

    private static volatile SkinDownloadManager instance;
    private final AtomicInteger downloadCount = new AtomicInteger();

    private SkinDownloadManager() {
        new HashMap<>();
    }

    public static SkinDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SkinDownloadManager.class) {
                if (instance == null) {
                    instance = new SkinDownloadManager();
                }
            }
        }
        return instance;
    }

    public void increment() {
        downloadCount.incrementAndGet();
    }

    public int getCount() {
        return downloadCount.get();
    }

    public void decrement() {
        downloadCount.decrementAndGet();
    }

}
