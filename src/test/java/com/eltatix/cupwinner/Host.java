package com.eltatix.cupwinner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import videoserver.VideoServer;

/** The stand-in server on config.json's port, and waiting for the screens' fetches. */
final class Host {
	static void up() throws IOException {
		try {
			VideoServer.start(Integer.getInteger("server.port"), "stubs/videos.tsv");
		} catch (BindException alreadyUp) {
		}
	}

	/** The next activity that the app started. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The rows of favorite.db that hold the vid. */
	static int favorites(String vid) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("favorite.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.query("favorite", null, "vid = ?", new String[] {vid}, null, null, null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	/** The picture that a drawable shows now, or null if it is none. */
	static Bitmap art(Drawable drawable) {
		Drawable current = drawable == null ? null : drawable.getCurrent();
		return current instanceof BitmapDrawable ? ((BitmapDrawable) current).getBitmap() : null;
	}

	/** True when the drawable shows the same picture as the resource, whichever Bitmap holds it. */
	static boolean shows(Drawable drawable, int resource) {
		Bitmap shown = art(drawable), expected = art(RuntimeEnvironment.getApplication().getDrawable(resource));
		return shown == null ? expected == null : expected != null && shown.sameAs(expected);
	}

	/** True when the view shows a downloaded bitmap, not the ic_launcher placeholder. */
	static boolean thumbnail(ImageView view) {
		return art(view.getDrawable()) != null && !shows(view.getDrawable(), R.drawable.ic_launcher);
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
