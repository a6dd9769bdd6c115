package com.eltatix.cupwinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Shows the loader drawable at once, then the image from the URL, downloaded off the UI thread.
 */
public class ImageLoader {
	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, int loader, ImageView imageView) {
		imageView.setImageResource(loader);
		new GetBitmap(url, imageView).execute();
	}

	private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;

		public GetBitmap(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return BitmapHelper.getBitmap(url, context);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap results) {
			// On failure the loader drawable stays.
			if (results != null) {
				imageView.setImageBitmap(results);
			}
		}
	}
}
