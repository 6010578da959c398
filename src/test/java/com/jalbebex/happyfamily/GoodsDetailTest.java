/*
 * Exercises the goods detail screen and the full-screen gallery it opens. open launches the detail
 * with Id and op extras and waits for the brand name to fill in; login must run before open for
 * the member case. follows reads the first member's follow list from the server data, so a follow
 * click is checked by its effect on the server rather than only by the toast. touch builds
 * multi-finger events and scale reads the image matrix, which together drive the pinch-zoom check.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.TouchView;
import com.jalbebex.happyfamily.util.UrlManager;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 商品详情与大图 */
public class GoodsDetailTest extends ShopTestBase {

	private static void login() {
		// commit writes synchronously, so the member is stored before the activity is launched.
		// guestNoPhoneNoOriginalPrice skips this call and therefore runs as a guest.
		RuntimeEnvironment.getApplication().getSharedPreferences("happlyfamily", 0).edit()
				.putString("username", "8000001").putInt("openId", 1).commit();
	}

	private static GoodsDetailActivity open(int id, int op) throws Exception {
		GoodsDetailActivity a = launch(GoodsDetailActivity.class, new Intent().putExtra("Id", id).putExtra("op", op));
		// A non-empty brand name is the sign that the goods data has arrived and been bound;
		// reading other views before that would see them empty.
		waitFor(() -> text(a, R.id.brand_name).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int dot(LinearLayout dots, int i) {
		// Drawables cannot be compared directly, so a dot is identified by the resource it was
		// created from: doc_green for the current page, dot_gray for the others.
		return shadowOf(dots.getChildAt(i).findViewById(R.id.dot_view).getBackground()).getCreatedFromResId();
	}

	private static boolean follows(int goods) {
		// The follows array is read afresh on every call, so the result reflects the server state
		// after each click, not a snapshot.
		for (JsonNode id : server.data().get("members").get(0).get("follows")) {
			if (id.asInt() == goods) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void detailShowsGoodsAndFollows() throws Exception {
		login();
		GoodsDetailActivity a = open(1, 0);
		assertEquals("雅芳美妆", text(a, R.id.brand_name));
		assertEquals("雅芳保湿面霜", text(a, R.id.brand_title));
		assertEquals("￥239.00", text(a, R.id.yuan_price));
		TextView original = (TextView) a.findViewById(R.id.y_price);
		assertEquals("￥299.00", original.getText().toString());
		assertEquals(View.VISIBLE, original.getVisibility());
		// The paint flags are a bit mask, so the strike-through bit is tested with & instead of
		// equality.
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("浏览: 860", text(a, R.id.txt_browse));
		assertEquals("关注: 1", text(a, R.id.txt_attention));
		assertEquals("雅芳保湿面霜，雅芳美妆专柜正品，限时特价。", text(a, R.id.content));

		// 三张图三个点, 翻页换亮点
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.dot_box);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.doc_green, dot(dots, 0));
		assertEquals(R.drawable.dot_gray, dot(dots, 1));
		// Jumping straight from page 0 to page 2 must move the highlight in one step, leaving dot
		// 0 gray.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.dot_gray, dot(dots, 0));
		assertEquals(R.drawable.doc_green, dot(dots, 2));

		// 会员已关注此商品: 先取消, 再关注
		a.findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(follows(1));
		a.findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows(1));
	}

	@Test
	public void callAndShare() throws Exception {
		GoodsDetailActivity a = open(1, 0);
		a.findViewById(R.id.btn_tel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要拨打电话0571-88000001", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler posts its work to the main looper, so the looper is idled
		// before the call intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88000001", call.getDataString());

		a.findViewById(R.id.btn_share).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a space, the goods detail URL with the Id appended (1
		// here), then a suffix.
		assertEquals("雅芳保湿面霜 " + UrlManager.GOODSDETILDURL + "1 @示例商城", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guestNoPhoneNoOriginalPrice() throws Exception {
		// 童趣乐园没有电话; op 1 不显示原价; 游客不能关注
		GoodsDetailActivity a = open(33, 1);
		// GONE rather than INVISIBLE is required. The follow toast below is read without waitFor
		// because the guest case answers at once.
		assertEquals(View.GONE, a.findViewById(R.id.btn_tel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.y_price).getVisibility());
		a.findViewById(R.id.btn_follow).performClick();
		assertEquals("亲,您还没有登录哦!", ShadowToast.getTextOfLatestToast());
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per finger: four floats give two pointers with ids 0 and 1. The
		// obtain overload takes the pointer count, properties and coordinates, with precision 1
		// and all other fields 0.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ImageView image) {
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		// Index 0 of the 3x3 matrix values is the x scale, which is enough to check a uniform
		// zoom.
		return v[0];
	}

	@Test
	public void imageTapOpensGalleryThatZooms() throws Exception {
		GoodsDetailActivity a = open(1, 0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
		pager.setCurrentItem(1);
		// 100 ms of looper time lets the pager lay out position 1, so the view tagged 1 can be
		// found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View second = pager.findViewWithTag(1);
		second.performClick();
		Intent show = started(ImageDisplayActivity.class);
		// The gallery receives the tapped image's position, here 1 for the second image.
		assertEquals(1, show.getIntExtra("index", -1));

		ImageDisplayActivity g = launch(ImageDisplayActivity.class, show);
		ViewGroup pages = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals((i + 1) + " / 3", ((TextView) pages.getChildAt(i).findViewById(R.id.txt_index)).getText().toString());
		}
		// 打开在第二张
		assertTrue(pages.getWidth() > 0);
		// The three pages are one width apart, so a scrollX of exactly one page width means the
		// gallery opened on the second image.
		assertEquals(pages.getWidth(), pages.getScrollX());

		// 两指拉开一倍, 图放大一倍
		TouchView image = (TouchView) ((ViewGroup) pages.getChildAt(1).findViewById(R.id.photodetailed_linearLayout)).getChildAt(0);
		waitFor(() -> image.getDrawable() != null);
		float before = scale(image);
		assertTrue(before > 0);
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// For a pointer-down action, the new pointer's index is packed above
		// ACTION_POINTER_INDEX_SHIFT; here it is index 1.
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		// The fingers start 100 px apart (x 100 and 200) and move to 50 and 250, 200 px apart. The
		// distance doubles, so the expected scale is 2 × before.
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		assertEquals(2 * before, scale(image), 0.01);
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 200));
		// Lifting a finger after the pinch must not have scrolled the gallery to another page.
		assertEquals(pages.getWidth(), pages.getScrollX());
	}
}
