package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * 启动应用: Robolectric 充当宿主, 运行启动页, 交给首页后把首页截图存为 target/home.png.
 * 不属于测试集, 用 -Dtest=StartApp 运行.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		final Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = nextStarted()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		HomeActivity activity = launch(HomeActivity.class, home[0]);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen saved: target/home.png");
	}
}
