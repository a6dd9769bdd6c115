/*
 * Launches Main as in normal use against the local VideoServer, waits until every cup cell shows
 * its downloaded art, prints each visible text and saves the drawn screen as a PNG.
 */
package com.eltatix.cupwinner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=Start): the stand-in server up, Main launched in the host as the
 * launcher opens it, its fetches waited for; prints the texts on the screen and saves it as
 * target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1800dp")
public class Start {
	@Test
	public void start() throws Exception {
		Host.up();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView cups = main.getCurrentActivity().findViewById(R.id.gv_cup);
		// The non-empty check matters because thumbnails returns true for a grid with no cells.
		Host.until(() -> cups.getChildCount() > 0 && thumbnails(cups));
		View screen = main.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size, so the whole window is drawn.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/main.png");
	}

	static boolean thumbnails(ViewGroup cells) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (!Host.thumbnail(cells.getChildAt(i).findViewById(R.id.iv_cup))) return false;
		}
		return true;
	}

	static void print(View view) {
		// Hidden branches are cut off whole, since a view inside a hidden parent is not shown
		// either.
		if (!view.isShown()) return;
		// Any TextView subclass, buttons included, prints its text.
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
