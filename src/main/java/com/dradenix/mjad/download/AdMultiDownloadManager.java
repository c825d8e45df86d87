/*
 * Caps running download tasks at four and drops duplicates by URL. enqueue ignores a task whose
 * URL is already running or waiting, queues it when four are running, and otherwise puts it in the
 * running map and starts it. When a finished task reaches onTaskFinished in state SUCCESS or
 * ONFAILED, it leaves the map and the head of the waiting queue goes back through enqueue. One
 * shared instance serves every caller, both public methods lock on it, and mapLock and queueLock
 * guard the map and the queue.
 */
package com.dradenix.mjad.download;

import android.text.TextUtils;

import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.interfaces.IDownloadEntry;
import com.dradenix.tool.log.MJLogger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdMultiDownloadManager {
    /**
     * Always taken in the order mapLock then queueLock, both in enqueue and in onTaskFinished.
     */
    private static final Object mapLock = new Object();
    private static final Object queueLock = new Object();

    /**
     * Its size is the running count compared with four.
     */
    private ConcurrentHashMap<String, IDownloadEntry> downloadMap = new ConcurrentHashMap<>(); //维护任务map
    private ConcurrentLinkedQueue<IDownloadEntry> waitingQueue = new ConcurrentLinkedQueue<>(); //维护排队队列

    /**
     * 判断任务是否在队列中
     */
    private boolean containsDownloadEntry(IDownloadEntry task) {


        long startTime = System.currentTimeMillis();
        synchronized (queueLock) {
            // A null task or empty URL counts as absent; otherwise the queue is scanned one by one
            // for an equal URL, and an exception during the scan is logged and treated as no
            // match.
            if (null == task || TextUtils.isEmpty(task.getUrl())) {
                return false;
            }

            if (null != waitingQueue && !waitingQueue.isEmpty()) {//队列不为空  循环遍历队列是否已有此任务
                try {
                    Iterator it = waitingQueue.iterator();

                    while (it.hasNext()) {
                        IDownloadEntry taskTemp = (IDownloadEntry) it.next();
                        if (null != taskTemp && !TextUtils.isEmpty(taskTemp.getUrl()) && taskTemp.getUrl().equals(task.getUrl())) {

                            return true;
                        }
                    }

                } catch (Exception e) {
                    MJLogger.logVerbose("zdxdownload", "  ---containsDownloadEntry Exception " + e.toString());
                }
            } else {
                return false;
            }
        }
        MJLogger.logVerbose("zdxdownload", "  ----遍历队列耗时--  " + (System.currentTimeMillis() - startTime));

        return false;
    }

    public static AdMultiDownloadManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Lazy holder idiom: the instance is built when this nested class is first loaded.
     */
    private static class SingleTon {
        private static AdMultiDownloadManager instance = new AdMultiDownloadManager();
    }

    /**
     * The task and its URL must be non-null, as the URL is the key of a ConcurrentHashMap.
     * Example: with four URLs running, a fifth distinct URL is added to waitingQueue and nothing
     * starts.
     */
    public synchronized void enqueue(IDownloadEntry task) {

        MJLogger.logVerbose("zdxdownload", "   获取线程信息 " + Thread.currentThread().getName());
        synchronized (mapLock) {
            if (downloadMap.containsKey(task.getUrl()) || containsDownloadEntry(task)) { //此任务已经存在  不需要执行此task
                if (MJLogger.isDebugMode()) {
                    MJLogger.logVerbose("zdxdownload", "  -----   adToDownload -- has contained in " + (downloadMap.containsKey(task.getUrl()) ? "map" : "Queue") + "  此任务已存在  " + task.getUrl());
                }
                return;
            }

            if (downloadMap.size() >= 4) { //如果正在执行的任务达到4个  队列排队

                if (MJLogger.isDebugMode()) {
                    MJLogger.logVerbose("zdxdownload", "   ---- 进入排队 --queue.size -  " + waitingQueue.size());

                }
                synchronized (queueLock) {
                    waitingQueue.offer(task);
                }
                return;
            }

            downloadMap.put(task.getUrl(), task);

            if (MJLogger.isDebugMode()) {
                MJLogger.logVerbose("zdxdownload", "  --------- 启动任务 map- " + task.getState()+"      queue- "+waitingQueue.size() + "   " + task.getUrl());

            }


        }
        task.start();


    }


    /**
     * 任务执行结束
     * 成功或失败    都从map中移除  并激活队列头部 下一个任务
     */
    public synchronized void onTaskFinished(IDownloadEntry task) {


        if (null == task || TextUtils.isEmpty(task.getUrl())) {
            return;
        }

        MJLogger.logVerbose("zdxdownload", "   任务结束回调状态- " + task.getState() + "     --  " + task.getUrl());

        // Any other state leaves the task in the map, so its slot stays taken.
        if (task.getState() == IAdPreloadCallback.AdDownLoadState.SUCCESS || task.getState() == IAdPreloadCallback.AdDownLoadState.ONFAILED) { //任务结束后激活下一个任务
            synchronized (mapLock) {

                if (null != downloadMap && downloadMap.containsKey(task.getUrl())) {

                    downloadMap.remove(task.getUrl());
                    synchronized (queueLock) { //激活下一个 头部任务
                        if (null != waitingQueue && !waitingQueue.isEmpty()) {
                            // The polled head re-enters enqueue, which repeats the duplicate and
                            // limit checks. Example: four running and one queued; one finishes,
                            // the map drops to three and the queued task is put in the map and
                            // started.
                            IDownloadEntry taskHead = waitingQueue.poll();
                            enqueue(taskHead);



                        }
                    }


                }
            }

        }


    }


}
