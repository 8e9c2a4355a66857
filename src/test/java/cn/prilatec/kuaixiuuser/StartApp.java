/*
 * Runs as a single test that uses the same AppTestBase helpers as the other tests. It then walks
 * the visible view tree to list the texts and draws the whole window into a bitmap. The tab's
 * MainActivity is added by hand into HomeActivity's tab content, so one draw of the home window
 * covers both.
 */
package cn.prilatec.kuaixiuuser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.HomeActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the host's part of launching the app under Robolectric. BaseApplication has run; this
 * sets the device's position (-Dlocation=LAT,LON,PROVINCE,CITY,DISTRICT), starts the launcher HomeActivity and,
 * as Android's LocalActivityManager would, its current tab's activity from the tab's Intent into the tab content;
 * then it runs the main looper until the home tab has loaded, prints the texts on screen and writes
 * target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The property needs five comma-separated parts; fewer make place[n] throw, and a position
		// that is not a number fails in parseDouble.
		String[] place = System.getProperty("location", "22.54,113.93,广东省,深圳市,南山区").split(",");
		setPosition(Double.parseDouble(place[0]), Double.parseDouble(place[1]), place[2], place[3], place[4]);
		HomeActivity home = launch(HomeActivity.class);
		// Built from the current tab's Intent and taken through to resumed, as the tab's own
		// activity would be.
		Activity main = Robolectric.buildActivity(MainActivity.class, currentTab(home)).create().start().resume().get();
		((ViewGroup) home.findViewById(android.R.id.tabcontent)).addView(main.getWindow().getDecorView());
		View screen = home.getWindow().getDecorView();
		// The home tab counts as loaded once the shop grid has tiles and the location label has
		// text.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.grid_shop)).getChildCount() > 0
				&& text(main, R.id.tv_location).length() > 0);
		settle();
		StringBuilder texts = new StringBuilder();
		collect(screen, texts);
		System.out.println("== on screen ==\n" + texts);
		// The window is measured and laid out at its own size before drawing, so the added tab
		// content is sized as well.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The folder comes from build.dir, defaulting to target; the printed line names
		// target/home.png either way.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("build.dir", "target") + "/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: target/home.png ==");
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible and gone views are skipped along with their whole subtree, so only shown texts
		// are listed, depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
