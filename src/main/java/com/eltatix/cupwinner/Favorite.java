/*
 * Lists the videos saved in the local SQLite favorite table as a grid of thumbnails with titles.
 * onResume reloads the rows each time the screen comes forward, builds a [vid, title] table and
 * gives it to VideoAdapterFav. Each grid cell starts a GetBitmapFav task for its thumbnail.
 * Tapping a cell opens VideoPreview with that row's Title and Vid. The back key shows the dialog
 * from SetAd instead of leaving.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class Favorite extends Activity {
	
	//favorite database parameter
	private SQLiteDatabase mFavDbRW;
	/**
	 * File and table names are given to FavoriteDbHelper with schema version 1.
	 */
	private static final String DB_FILE = "favorite.db"; // 資料庫FILE   
	private static final String DB_TABLE = "favorite";   // 資料表名稱 
	
	
	
	LinearLayout ll;
	FrameLayout llbg;
	AlertDialog.Builder altDlgBldr;
	GridView gv;
	String jsonUrl;
	String code="";
	
	/**
	 * Only the grid is looked up here; its content is loaded in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		EasyTracker.getInstance().setContext(this);
		gv=(GridView) findViewById(R.id.gv_favorite);

	}
	
	public void selectFromDb() {
		FavoriteDbHelper favDbHp = new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
		mFavDbRW = favDbHp.getReadableDatabase();

		// Distinct query with no selection or ordering, so it returns every (title, vid) pair in
		// whatever order SQLite gives.
		Cursor c = mFavDbRW.query(true, DB_TABLE, new String[] { "title", "vid"}, null, null, null, null, null, null);

		if (c != null) {
			// With no rows the grid is hidden and keeps its previous adapter; otherwise it is made
			// visible again.
			if (c.getCount() == 0) {
				findViewById(R.id.gv_favorite).setVisibility(View.GONE);
			} else {
				findViewById(R.id.gv_favorite).setVisibility(View.VISIBLE);
				String[][] video = new String[2][c.getCount()];
				
				int i = 0;
				c.moveToFirst(); // 使指標指向資料行的第一筆資料
				do {
					// Column 0 (title) goes to row 1 and column 1 (vid) to row 0, giving the [vid,
					// title] layout the adapter and click handler index.
					video[1][i] = c.getString(0);
					video[0][i] = c.getString(1);
					i++;

				} while (c.moveToNext());
				addImageView(video);
			}
			// The cursor and database are closed only inside the null check.
			c.close();
			mFavDbRW.close();
		}
	}
	
	
	public void addImageView(final String[][] videos) {

		//assign adapter to grideview
		gv.setAdapter(new VideoAdapterFav(videos));
		// The click position indexes both rows: the title for the analytics label and the Title
		// extra, the vid for the Vid extra.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View v, int position, long id) {

				EasyTracker.getTracker().trackEvent("我的最愛", "VideoPlay", videos[1][position], (long) 0);
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Title", videos[1][position]);
				bundle.putString("Vid", videos[0][position]);

				it.putExtras(bundle);
				it.setClass(Favorite.this, VideoPreview.class);
				startActivity(it);

			}

		});
		
	
	}
	
	public void onStart(){
		super.onStart();
		EasyTracker.getTracker().trackView("/我的最愛");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if(keyCode==KeyEvent.KEYCODE_BACK){//back key click event
			altDlgBldr = new SetAd().setAlertDialog(this);
			altDlgBldr.show();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
    }

	
	
	/**
	 * Reloading on every resume makes favorites changed on other screens show up when the user
	 * returns.
	 */
	protected void onResume(){
		super.onResume();

		selectFromDb();	
	}
	
	
	//image loader class
	private class GetBitmapFav extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Works like GetBitmapCup: a failed download leaves bitmap null, and the image is set only
		 * while the view's tag still equals this URL.
		 */
		private String url;
		private VideoAdapterFav.ViewHolderFav holder;
		Bitmap bitmap;

		public GetBitmapFav(String url, VideoAdapterFav.ViewHolderFav holder) {
			this.url = url;
			this.holder = holder;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				bitmap = BitmapHelper.getBitmap(url, getApplicationContext());
			} catch (Exception e) {

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap results) {

			try{

			if (results != null && url.equals(holder.thumbImage.getTag())) {

				holder.thumbImage.setImageBitmap(results);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
//C 類別 VideoAdapterFav, 針對 gridview 設定
	public class VideoAdapterFav extends BaseAdapter {
		/**
		 * Row 0 holds vids and row 1 titles; getCount uses the vid row.
		 */
		private String[][] invideo;
	
		//抓到影片的資訊
		public VideoAdapterFav(String[][] videos) {
	
			invideo = videos;
		}
	
		public class ViewHolderFav {
			ImageView thumbImage;
			TextView text;
		}
	
		@Override
		public int getCount() {
			return invideo[0].length;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		//設定 gridview 的資訊
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolderFav holder;
	
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.videoadapterfav_provider, parent,
						false);
	
				holder = new ViewHolderFav();
				holder.thumbImage = (ImageView) v.findViewById(R.id.iv_va);
				holder.text = (TextView) v.findViewById(R.id.tv_va);
				v.setTag(holder);
			} else
				holder = (ViewHolderFav) v.getTag();
	
			// Unlike the Cup grid, the label here is the saved video title.
			holder.text.setText(invideo[1][position]);
			holder.text.setPadding(7, 0, 7, 3);
			holder.text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
			// Height comes from Cup.vHeight, set only in Cup.onCreate, e.g. 1280 px gives 192 px.
			holder.thumbImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (Cup.vHeight * 0.15)));
			holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.thumbImage.setImageResource(R.drawable.ic_launcher);
			try {
				// The tag is set before the download so a recycled cell ignores a late result for
				// its previous row.
				holder.thumbImage.setTag("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg");
				new GetBitmapFav("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg", holder).execute();
			} catch (Exception e) {
				Log.d("!Error:", " Exception");
			}
	
	
			return v;
		}
	
	}
}
