package com.sytetor;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Waits for an answer from another thread or from the main looper, running the main looper meanwhile. */
public class Await {
    public static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Work posted to the main looper runs only when it is idled, so each round runs it
            // before polling for 10 ms.
            ShadowLooper.idleMainLooper();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) return item;
        }
        throw new AssertionError("no answer in 20 s");
    }
}
