/*
 * Schedules BaseRequest jobs: execute and addToQueue put a request into a priority queue, and a
 * background poller moves it into an in-flight list capped at DOWNLOADING_SIZE and submits it to a
 * fixed executor of the same size. The queue and the list are shared between callers and the
 * poller, and each is guarded by synchronizing on itself. Requests are deduplicated by message
 * URL, and a forced request replaces an older one with the same URL. An in-flight slot is freed
 * only through removeRequest or the cancel methods. Shutdown stops the poller, cancels everything
 * and clears the singleton.
 */
package com.jalbebex.happyfamily.thread;

import android.util.Log;

import com.jalbebex.happyfamily.request.BaseRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class DefaultThreadPool {
    public static final String TAG = "DefaultThreadPool";

    /**
     * Shared instance returned by getInstance; shutdown sets it back to null, so the next
     * getInstance builds a fresh pool with new threads.
     */
    private static DefaultThreadPool mInstance = null;
    private ExecutorService mExecutorService = null;
    private List<BaseRequest> mDownloadingList = new ArrayList<BaseRequest>(DOWNLOADING_SIZE);
    /**
     * Holds requests not yet started, ordered by RequestComparator.
     */
    private Queue<BaseRequest> mRequestQueue = null;

    private DownloadThread mDownloadThread = null;

    /**
     * Serves as the executor's thread count and also as the most requests the poller allows in the
     * in-flight list at once.
     */
    private final static int DOWNLOADING_SIZE = 10;
    /**
     * Initial capacity of the priority queue, which grows past it, so this does not cap how many
     * requests can wait.
     */
    private final static int QUEUE_SIZE = 100;

    /**
     * Creates the pool on first use; each new pool starts its own poller thread.
     */
    public static DefaultThreadPool getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new DefaultThreadPool();
        }

        return mInstance;
    }

    public static DefaultThreadPool newInstance()
    {
        // the pool it replaces stops, with its threads
        if (null != mInstance)
        {
            mInstance.shutdown();
        }
        mInstance = new DefaultThreadPool();
        return mInstance;
    }

    /**
     * Constructing starts the poller immediately, so each instance owns a running thread until
     * shutdown is called.
     */
    public DefaultThreadPool()
    {
        mExecutorService = Executors.newFixedThreadPool(DOWNLOADING_SIZE);
        mDownloadingList = new ArrayList<BaseRequest>(DOWNLOADING_SIZE);
        mRequestQueue = new PriorityBlockingQueue<BaseRequest>(QUEUE_SIZE, new RequestComparator());
        mDownloadThread = new DownloadThread();

        mDownloadThread.start();
    }

    public void execute(BaseRequest request)
    {
        addToQueue(request);
    }

    /**
     * Stops in this order: the poller is told to stop, queued requests are dropped and in-flight
     * ones cancelled, then the executor stops taking new work while tasks already running on it
     * may finish.
     */
    public void shutdown()
    {
        Log.i(TAG, "DefaultThreadPool shutdown");
        if (null != mDownloadThread)
        {
            // DownloadThread overrides interrupt to only set its stop flag, so a poller inside
            // Thread.sleep finishes that sleep, up to 1000 ms, before it sees the flag and exits.
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }

        cancelAllThread();
        mExecutorService.shutdown();

        mInstance = null;
    }

    /**
     * The in-flight list is searched only when the queue has no match; URLs are compared with
     * equals, so they must match exactly.
     */
    public boolean isAddedQueue(String url)
    {
        boolean contained = false;

        synchronized (mRequestQueue)
        {
            Iterator<BaseRequest> iterator = mRequestQueue.iterator();
            while (iterator.hasNext())
            {
                BaseRequest request = iterator.next();
                if (request.getMessage().getUrl().equals(url)) {
                    contained = true;
                    break;
                }
            }
        }

        if (!contained) {
            synchronized (mDownloadingList)
            {
                Iterator<BaseRequest> iterator = mDownloadingList.iterator();
                while (iterator.hasNext())
                {
                    BaseRequest request = iterator.next();
                    if (request.getMessage().getUrl().equals(url)) {
                        contained = true;
                        break;
                    }
                }
            }
        }

        return contained;
    }

    /**
     * Checks the queue first and then the in-flight list for the same URL; a duplicate that is not
     * forced makes the new request be dropped silently. For a forced request, a queued duplicate
     * is removed, an in-flight one is cancelled and taken off the list, and the new request is
     * then queued. Example: A is waiting and a forced A arrives; the waiting A is removed, no A is
     * in flight, so the new A is queued.
     */
    public void addToQueue(BaseRequest request)
    {
        boolean progressContained = false;
        boolean flag = false;
        BaseRequest targetRequest = null;

        synchronized (mRequestQueue)
        {
            Iterator<BaseRequest> iterator = mRequestQueue.iterator();
            while (iterator.hasNext())
            {
                BaseRequest item = iterator.next();
                if( item.getMessage().getUrl().equals(request.getMessage().getUrl())) {
                    if (request.getMessage().getForceRequest()) {
                        flag = true;
                        targetRequest = item;
                    } else {
                        progressContained = true;
                    }
                    break;
                }
            }

            if (flag)
            {
                mRequestQueue.remove(targetRequest);
                // Reset so the in-flight check starts clean; left true, the queued item still held
                // in targetRequest would be cancelled below as though it were in flight.
                flag = false;
            }
        }

        // A non-forced duplicate already waiting ends the call here without touching the in-flight
        // list.
        if (!progressContained) {
            synchronized (mDownloadingList)
            {
                Iterator<BaseRequest> iterator = mDownloadingList.iterator();
                while (iterator.hasNext())
                {
                    BaseRequest item = iterator.next();
                    if( item.getMessage().getUrl().equals(request.getMessage().getUrl())) {
                        if (request.getMessage().getForceRequest()) {
                            flag = true;
                            targetRequest = item;
                        } else {
                            progressContained = true;
                        }
                        break;
                    }
                }

                if (flag)
                {
                    targetRequest.onCancel();
                    // removeRequest locks mDownloadingList again, which works because Java
                    // monitors are reentrant on the same thread.
                    removeRequest(targetRequest);
                }


                if (!progressContained) {
                    mRequestQueue.add(request);
                }
            }
        }

    }

    /**
     * Frees an in-flight slot so the poller can start another request; a request not in the list
     * is ignored.
     */
    public void removeRequest(BaseRequest request)
    {
        synchronized (mDownloadingList)
        {
            if (mDownloadingList.contains(request))
            {
                mDownloadingList.remove(request);
            }
        }
    }

    /**
     * Queued requests are dropped without onCancel, while in-flight ones get onCancel before
     * removal. Any exception, including one thrown by onCancel, is swallowed and ends the clearing
     * at that point.
     */
    public void cancelAllThread()
    {
        try {
            if (null != mRequestQueue) {
                synchronized (mRequestQueue)
                {
                    Iterator<BaseRequest> iterator = mRequestQueue.iterator();
                    while (iterator.hasNext())
                    {
                        iterator.next();
                        iterator.remove();
                    }
                }
            }

            if (null != mDownloadingList) {
                synchronized (mDownloadingList)
                {
                    Iterator<BaseRequest> iterator = mDownloadingList.iterator();
                    while (iterator.hasNext())
                    {
                        BaseRequest item = iterator.next();
                        item.onCancel();
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same split as cancelAllThread, limited to requests whose belong tag equals the given one:
     * waiting matches are only removed, in-flight matches are also cancelled. Here exceptions
     * reach the caller.
     */
    public void cancelThreadByBelong(final String belong)
    {
        synchronized (mRequestQueue)
        {
            Iterator<BaseRequest> iterator = mRequestQueue.iterator();
            while (iterator.hasNext())
            {
                BaseRequest request = iterator.next();
                if (null != request)
                {
                    if (request.getMessage().getBelong().equals(belong))
                    {
                        iterator.remove();
                    }
                }
            }
        }

        synchronized (mDownloadingList)
        {
            Iterator<BaseRequest> iterator = mDownloadingList.iterator();
            while (iterator.hasNext())
            {
                BaseRequest request = iterator.next();
                if (null != request)
                {
                    if (request.getMessage().getBelong().equals(belong))
                    {
                        request.onCancel();
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Orders by ascending priority, and the queue hands out its least element first, so smaller
     * numbers run first: with priorities 2 and 5 waiting, the 2 is polled first. Equal priorities
     * come out in no guaranteed order.
     */
    private class RequestComparator implements Comparator<BaseRequest>
    {
        @Override
        public int compare(BaseRequest left, BaseRequest right)
        {
            int leftP = left.getMessage().getPriority();
            int rightP = right.getMessage().getPriority();

            return leftP > rightP ? 1 : (leftP == rightP ? 0 : -1);
        }
    }

    private class DownloadThread extends Thread
    {
        /**
         * Volatile so the flag written by interrupt from another thread is seen by the polling
         * loop.
         */
        private volatile boolean mInterrupt = false;

        @Override
        public void run()
        {
            // Polls rather than blocks: with an empty queue it sleeps 1000 ms, with every slot in
            // use it sleeps 500 ms, otherwise it starts one request and loops at once.
            while (!mInterrupt)
            {
                if (!mRequestQueue.isEmpty())
                {
                    if (mDownloadingList.size() < DOWNLOADING_SIZE)
                    {
                        BaseRequest request = null;
                        synchronized (mRequestQueue)
                        {
                            // poll can still return null if another thread emptied the queue after
                            // the isEmpty check, which the null check covers.
                            request = mRequestQueue.poll();
                        }

                        if (null != request)
                        {
                            synchronized (mDownloadingList)
                            {
                                // Added before submission so the slot count and URL checks already
                                // include the request when it starts running.
                                mDownloadingList.add(request);
                            }
                            if (null != mExecutorService && !mExecutorService.isShutdown()) {
                                // submit runs the request on one of the executor's threads, so
                                // BaseRequest is a Runnable or Callable.
                                mExecutorService.submit(request);
                            }
                        }
                    }
                    else
                    {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // The exception is only logged; the loop keeps going until mInterrupt
                            // is set.
                            Log.e(TAG, "downloadThread InterruptedException");
                        }
                    }
                }
                else
                {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "downloadThread InterruptedException");
                    }
                }
            }
        }

        @Override
        public void interrupt()
        {
            mInterrupt = true;
        }
    }
}
