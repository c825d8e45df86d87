/*
 * Checks the thread pools on real threads: tasks waiting for the EVENT pool run by priority, a
 * throwing task leaves its pool usable, and MJAsyncTask computes in the background and delivers
 * its result on the main looper. Latches let the test thread wait for pool threads with a
 * five-second limit, and a CopyOnWriteArrayList records the run order written from pool threads.
 */
package com.dradenix.tool.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MJThreadManagerTest {

    @Test
    public void queuedTasksRunByPriority() throws Exception {
        // The event pool has one thread: while it is busy, later tasks wait in the priority queue.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = new CopyOnWriteArrayList<>();
        // Holds the single EVENT thread until release is counted down, or for at most five
        // seconds, so the next two tasks have to queue.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                done.countDown();
            }
        }, ThreadType.EVENT, ThreadPriority.NORMAL);
        // Gives the pool time to start the blocker; otherwise one of the later tasks could be
        // taken first and the order would not test the queue.
        Thread.sleep(100);
        MJPools.execute(record("low", order, done), ThreadType.EVENT, ThreadPriority.LOW);
        // Goes through MJThreadManager directly, with the priority carried by the MJRunnable
        // itself rather than passed as an argument.
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.REAL_TIME) {
            @Override
            public void run() {
                order.add("real-time");
                done.countDown();
            }
        }, ThreadType.EVENT);
        // Once released, the queued tasks run by priority: REAL_TIME first, though submitted after
        // LOW.
        release.countDown();
        // done counts three: the blocker and both recording tasks.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("real-time", order.get(0));
        assertEquals("low", order.get(1));
    }

    @Test
    public void failingTaskDoesNotStopThePool() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        // The one-argument execute leaves the choice of pool to MJPools' default.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("task failure");
            }
        });
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        // The second task still runs after the first has thrown.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void asyncTaskDeliversResultOnMainThread() throws Exception {
        final String[] result = new String[1];
        final Thread[] postThread = new Thread[1];
        MJAsyncTask<Integer, Void, String> task = new MJAsyncTask<Integer, Void, String>(ThreadPriority.HIGH) {
            @Override
            protected String doInBackground(Integer... params) {
                return "sum=" + (params[0] + params[1]);
            }

            @Override
            protected void onPostExecute(String s) {
                result[0] = s;
                postThread[0] = Thread.currentThread();
            }
        };
        // Runs on the IO pool with 2 and 3, so doInBackground returns "sum=5".
        task.execute(ThreadType.IO_THREAD, 2, 3);
        long end = System.currentTimeMillis() + 5000;
        // Robolectric's main looper does not run posted messages by itself, so the loop idles it
        // every 20 ms until onPostExecute has run or five seconds have passed.
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("sum=5", result[0]);
        // Under Robolectric the main looper's thread is the test thread, so this proves the result
        // was posted back rather than delivered on the IO thread.
        assertEquals(Looper.getMainLooper().getThread(), postThread[0]);
        assertEquals(MJAsyncTask.Status.FINISHED, task.getStatus());
    }

    /**
     * Builds a task that records its name in the shared order list and counts down the shared
     * latch.
     */
    private static Runnable record(final String name, final List<String> order, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                order.add(name);
                done.countDown();
            }
        };
    }
}
