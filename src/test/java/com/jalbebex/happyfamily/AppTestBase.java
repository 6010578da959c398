/*
 * Base for the Robolectric tests. Each test class starts one in-process mall server, whose data is
 * reset before each test along with the app's disk-storage and database singletons. Helpers pump
 * the main looper until background work lands, gate the serial AsyncTask queue to hold replies
 * back, and grow server arrays for paging. Further helpers launch activities alone or with a
 * FrameActivity parent.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.util.dbHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import mallserver.MallServer;

/** 测试基类: 在进程内启动商场服务替身, 每个测试前恢复其数据 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static MallServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MallServer.start();
	}

	@Before
	public void resetData() throws Exception {
		server.reset();
		// 每个测试是一个新的应用进程: 旧进程的磁盘存储器和数据库单例随之消失
		Field storage = DiskStorage.class.getDeclaredField("mDiskStorage");
		storage.setAccessible(true);
		// Static fields are cleared by reflection with a null receiver, so no instance survives
		// from an earlier test.
		storage.set(null, null);
		Field db = dbHelper.class.getDeclaredField("_instance");
		db.setAccessible(true);
		db.set(null, null);
		// 应用里第一个页签 (ActivityActivity) 初始化图片加载器; 测试里页签不启动
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		// 设备插着 SD 卡
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 处理主线程消息并让模拟时钟随之前进, 直到条件成立 (后台线程的请求需要时间) */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 20 s deadline is real time, because the server and request work run on real threads,
		// not the simulated clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass moves the simulated clock 50 ms and runs main-thread messages that come
			// due, so delayed posts fire too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** 等到已排队的 AsyncTask 都做完, 其 onPostExecute 也已执行 */
	protected static void awaitTasks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it. The final idle runs the onPostExecute callbacks they posted.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CountDownLatch held;

	/** 测试失败时别让后面的测试的任务一直等着 */
	@After
	public void releaseTasks() {
		// A test that fails before counting down would leave the shared serial queue blocked for
		// the tests after it.
		if (held != null) {
			held.countDown();
		}
	}

	/** 后面排队的 AsyncTask 等到 countDown 才做 (服务器回答得慢) */
	protected static CountDownLatch holdTasks() {
		final CountDownLatch gate = new CountDownLatch(1);
		held = gate;
		// This blocking task occupies the serial queue, so AsyncTasks started afterwards wait
		// behind it until the returned latch counts down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	/** 数据里第 index 项再复制 n 份 (id 从 firstId 起), 好让列表的第 2 页也是满页 */
	protected static void copies(String array, int index, int n, int firstId) {
		// Appends clones at the end of the array: copies("brands", 0, 9, 101) adds ids 101 to 109,
		// each cloned from item 0.
		ArrayNode items = (ArrayNode) server.data().get(array);
		for (int i = 0; i < n; i++) {
			ObjectNode copy = items.addObject();
			copy.putAll((ObjectNode) items.get(index));
			copy.put("id", firstId + i);
		}
	}

	/** 列表视图知道适配器现在的行数 (数据变了却没通知, 下次布局就会抛异常) */
	protected static void assertInStep(ListView list) {
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** 点一下 (重新查询或排序): 新数据到之前列表视图仍和适配器一致; 然后等数据到 */
	protected static void clickKeepsListInStep(View button, ListView list) throws Exception {
		CountDownLatch gate = holdTasks();
		// The click's request queues behind the gate, so the assertion sees the list before any
		// new data can arrive.
		button.performClick();
		assertInStep(list);
		gate.countDown();
		awaitTasks();
	}

	/** 取出下一个被启动的 Activity 的 Intent */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 页签里的页面: Robolectric 的 TabHost 不启动页签的 Activity, 这里和应用里一样以 FrameActivity 为 getParent() */
	protected static <T extends Activity> T inFrame(Class<T> cls, Intent intent) {
		return inFrame(launch(FrameActivity.class, new Intent().putExtra("pagId", "dm")), cls, intent);
	}

	protected static <T extends Activity> T inFrame(FrameActivity frame, Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// The parent is set before setup(), so getParent() already returns the frame during
		// onCreate.
		shadowOf(c.get()).setParent(frame);
		return c.setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
