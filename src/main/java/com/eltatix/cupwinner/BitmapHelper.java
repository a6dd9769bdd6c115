package com.eltatix.cupwinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image over plain HTTP and decodes it. Failures go to the caller.
 */
public class BitmapHelper {

	public static Bitmap getBitmap(String url, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			conn.disconnect();
		}
	}
}
