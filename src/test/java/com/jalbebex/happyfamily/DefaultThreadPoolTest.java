/*
 * Queues two GET requests on a fresh pool and checks that each URL is reported queued. It then
 * cancels them all and checks that neither still is.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.request.RequestDataByGet;
import com.jalbebex.happyfamily.request.RequestMessage;
import com.jalbebex.happyfamily.request.RequestParameter;
import com.jalbebex.happyfamily.thread.DefaultThreadPool;
import com.jalbebex.happyfamily.util.UrlManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 请求线程池: 取消全部请求 (首页重建时换新池, 旧池的请求随之取消) */
public class DefaultThreadPoolTest extends AppTestBase {

	@Test
	public void cancelAllEmptiesTheQueue() {
		// Disk storage is rebuilt here because the base class cleared its singleton before the
		// test.
		DiskStorage.newInstance(RuntimeEnvironment.getApplication());
		DefaultThreadPool pool = new DefaultThreadPool();
		String[] urls = { UrlManager.BASEURL + "&a=floor", UrlManager.BASEURL + "&a=category" };
		for (String url : urls) {
			// The listener is null because only the queue bookkeeping is checked, not responses.
			pool.execute(new RequestDataByGet(new RequestMessage(url, "GET", "data", new RequestParameter()), null));
			assertTrue(pool.isAddedQueue(url));
		}
		pool.cancelAllThread();
		for (String url : urls) {
			assertFalse(pool.isAddedQueue(url));
		}
	}
}
