package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): starts the server replacement, launches MainActivity as Android
 * does in a window of the picture's size, prints the texts of the first screen and writes target/start.png. Not part of
 * the test run.
 */
@Config(qualifiers = "w480dp-h800dp")
public class Start extends StoreTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> !HomeActivity.newestApps.isEmpty());
		long iconsLoaded = System.currentTimeMillis() + 6000;
		idleUntil(() -> System.currentTimeMillis() > iconsLoaded);
		View root = layOut(main.getWindow().getDecorView());
		System.out.println("Server: " + server.baseUrl());
		System.out.println("First screen of " + main.getClass().getName() + ":");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
