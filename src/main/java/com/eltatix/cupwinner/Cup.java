/*
 * Shows a grid of cup-size entries, each with a video thumbnail, and opens a per-cup video list
 * when one is tapped. onCreate records the screen size and wires the views. It then reads the API
 * host from a bundled JSON asset and starts LongRunningGetVideo, which fetches a JSON array from
 * host + "/randcups" on a worker thread. Its onPostExecute turns the array into a [vid, title]
 * table and gives it to VideoAdapterCup. Each row of that adapter starts a GetBitmapCup task to
 * load its thumbnail.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cup extends Activity {
	
	/**
	 * Base URL read from the "host" key of config.json; stays "" when the config cannot be read.
	 * It is used for the /randcups request and passed to VideoGridviewCup as the "Host" extra.
	 */
	static String
	host="";

	
	int count;
	/**
	 * Screen size in pixels, filled in onCreate. Favorite's adapter also reads vHeight, and both
	 * fields are 0 until Cup.onCreate has run in the process.
	 */
	static int vWidth, vHeight;
	
	LinearLayout llout,llhot;
	AlertDialog.Builder altDlgBldr;
	GridView gv;
	/**
	 * cuptag and cupsize are parallel by index: grid position i shows cupsize[i] and sends
	 * cuptag[i]. config is the asset name read by getConfigHost.
	 */
	String id[],
	
	cuptag[]={"cupA","cupB","cupC","cupD","cupE","cupF","cupG","cupH","cupI","cupJ","cupK","cupL"},
	cupsize[]={"A cup","B cup","C cup","D cup","E cup","F cup","G cup","H cup","I cup","J cup","K cup","L cup"},
	config="config.json";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cup);
		EasyTracker.getInstance().setContext(this);
		DisplayMetrics dm = new DisplayMetrics();// get width and height of view

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight= dm.heightPixels;
		
		findView();
		// getConfigHost must finish before the task starts, because doInBackground builds its URL
		// from host.
		getConfigHost();
		
		new LongRunningGetVideo().execute();
		
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The dialog takes the back key; only its OK quits. Other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// back key click event
			altDlgBldr = new SetAd().setAlertDialog(this);
			altDlgBldr.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart(){
		super.onStart();
		// trackView relies on the setContext call in onCreate, which Android runs before onStart.
		EasyTracker.getTracker().trackView("/罩杯頁");
	}

	
	public void findView(){
		
		llout=(LinearLayout) findViewById(R.id.llout);
		llhot=(LinearLayout) findViewById(R.id.llhot);
		gv=(GridView) findViewById(R.id.gv_cup);
		
		TextView tv=(TextView) findViewById(R.id.tv_guess);
		tv.setShadowLayer(2, 1, 1, Color.GRAY);
		TextView tv2=(TextView) findViewById(R.id.tv_compare);
		tv2.setShadowLayer(2, 1, 1, Color.GRAY);
		
		
		//猜一猜按鈕
		findViewById(R.id.fl_guess).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("罩杯頁", "GuessClick", "guessclick", (long) 0);

				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// Empty Vid and Title open VideoPreview without a chosen video.
				bundle.putString("Vid", "");
				bundle.putString("Title", "");
				
				it.putExtras(bundle);    
				it.setClass(Cup.this, VideoPreview.class);
				
				startActivity(it);
			

			}
		});
		
		//比一比按鈕
		findViewById(R.id.fl_compare).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("罩杯頁", "CompareClick", "compareclick", (long) 0);
				Intent it = new Intent();

				it.setClass(Cup.this, GameCompare.class);
				startActivity(it);
			

			}
		});
		
		
		setAnimation();

	}
	
	
	@SuppressWarnings("deprecation")
	public void setAnimation(){
		
		// The two buttons sway 10 px in opposite directions, compare to the right and guess to the
		// left. Each leg takes 500 ms and reverses forever, so one full swing lasts 1 s.
		Animation am= new TranslateAnimation(0, 10, 0, 0);
		
		am.setRepeatMode(Animation.REVERSE);
		am.setDuration(500);
		am.setRepeatCount(Animation.INFINITE);
		findViewById(R.id.fl_compare).setAnimation(am);
		am.startNow();
		
		Animation am_left= new TranslateAnimation(0, -10, 0, 0);
		am_left.setRepeatMode(Animation.REVERSE);
		am_left.setDuration(500);
		am_left.setRepeatCount(Animation.INFINITE);
		findViewById(R.id.fl_guess).setAnimation(am_left);
		am_left.startNow();
		
	}
	
	
	/**
	 * Any failure here (missing asset, bad JSON, absent key) is swallowed, and host keeps its
	 * earlier value, "" on first use.
	 */
	public void getConfigHost(){
		// 初始化管理assets之物件
		try{AssetManager am = getApplicationContext().getAssets();
		// 取得指定之檔名的InputStream物件
		InputStream in = am.open(config);
		// 使用該物件之available()方法，以取得檔案大小，並依此建立Buffer之byte陣列
		byte[] buffer = new byte[in.available()];

		StringBuilder stringBuilder = new StringBuilder();
		// 讀取配置檔之內容
		while (in.read(buffer) != -1) {
			stringBuilder.append(new String(buffer));
		}
		// 關閉InputStream
		in.close();
		// The asset must be a JSON object with a string "host".
		JSONObject jObject=new JSONObject(stringBuilder.toString());

		host = jObject.getString("host");

		}catch (Exception e) {
		}
	}
	

	public void addImageView(String[][] videos) {

		//assign adapter to grideview
		gv.setAdapter(new VideoAdapterCup(videos));
		
	
	}
	
	
	
	/**
	 * invideo is a two-row table: invideo[0] holds vids and invideo[1] holds titles. The row count
	 * is the number of vids.
	 */
	public class VideoAdapterCup extends BaseAdapter {
		private String[][] invideo;

		public VideoAdapterCup(String[][] videos) {

			invideo = videos;
		}

		public class ViewHolderCup {
			ImageView thumbImage;
			TextView text;
		}

		@Override
		public int getCount() {
			return invideo[0].length;
		}

		@Override
		public Object getItem(int position) {
			// Taps are handled by listeners set in getView, not through getItem or the grid's item
			// listener.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolderCup holder;

			// A row is inflated only when no recycled view is given. The holder kept in the view's
			// tag lets recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.videoadaptercup_provider, parent,
						false);

				holder = new ViewHolderCup();
				holder.thumbImage = (ImageView) v.findViewById(R.id.iv_cup);
				holder.text = (TextView) v.findViewById(R.id.tv_cup);
				v.setTag(holder);
			} else
				holder = (ViewHolderCup) v.getTag();

			 // The label comes from cupsize by position, so the i-th server entry pairs with the
			 // i-th cup size. Text size is 15% of screen width, e.g. 720 px wide gives 108.
			 holder.text.setText(cupsize[position]);
			 holder.text.setTextSize((float)(Cup.vWidth*0.15));
			 holder.text.setPadding(0, 0, 0, 3);
			 holder.text.setShadowLayer(2, 1, 1, Color.GRAY);
			

			holder.text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Set thumbImage layout params

			holder.thumbImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (Cup.vHeight * 0.15)));
			
			holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// The placeholder also clears a recycled view that still shows an earlier row's
			// bitmap.
			holder.thumbImage.setImageResource(R.drawable.ic_launcher);
			holder.thumbImage.setPadding(1, 0, 1, 3);
			try {
				// The URL is stored as the tag before the download starts. GetBitmapCup compares
				// it when done, so a view recycled to another row in the meantime does not get the
				// old image.
				holder.thumbImage.setTag("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg");
				new GetBitmapCup("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg", holder).execute();
			} catch (Exception e) {
				Log.d("!Error:", " Exception");
			}
			
			// The thumbnail and the label start the same screen with the same extras: the Cup
			// label, Cuptag and Host.
			holder.thumbImage
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							EasyTracker.getTracker().trackEvent("罩杯頁", "MoreCupClick", cupsize[position], (long) 0);
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("Cup", cupsize[position]);
							bundle.putString("Cuptag", cuptag[position]);

							bundle.putString("Host",host);

							it.putExtras(bundle);
							it.setClass(Cup.this, VideoGridviewCup.class);
							startActivity(it);
							

						}
					});
			holder.text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					EasyTracker.getTracker().trackEvent("罩杯頁", "MoreCupClick", cupsize[position], (long) 0);
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Cup", cupsize[position]);
					bundle.putString("Cuptag", cuptag[position]);

					bundle.putString("Host",host);

					it.putExtras(bundle);
					it.setClass(Cup.this, VideoGridviewCup.class);
					startActivity(it);
					

				}
			});

			return v;
		}

	}

	/**
	 * Loads one thumbnail off the UI thread through BitmapHelper.getBitmap. A failed download is
	 * swallowed, leaving bitmap null so the placeholder stays.
	 */
	private class GetBitmapCup extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private VideoAdapterCup.ViewHolderCup holder;
		Bitmap bitmap;

		public GetBitmapCup(String url, VideoAdapterCup.ViewHolderCup holder) {
			this.url = url;
			this.holder = holder;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				bitmap = BitmapHelper.getBitmap(url,
						getApplicationContext());
			} catch (Exception e) {

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap results) {

			try {

				// Skips the image when the download failed or the view now carries another row's
				// URL.
				if (results != null && url.equals(holder.thumbImage.getTag())) {

					holder.thumbImage.setImageBitmap(results);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private class LongRunningGetVideo extends AsyncTask<Void, Void, String> {

		// get file information from internet

		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {

			// Reads in 4096-byte chunks until read returns 0 or -1, then decodes the bytes as
			// UTF-8.
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0)
					out.write(b, 0, n);
			}
			return out.toString("UTF-8");
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			String text = null;
			
			String apiurl=host+"/randcups";
			
			HttpGet httpGetHot = new HttpGet(apiurl);

			try {

				HttpResponse response = httpClient.execute(httpGetHot,
						localContext);

				HttpEntity entity = response.getEntity();

				text = getTextFromEntity(entity);

			} catch (Exception e) {

				// On failure the exception message is returned in place of the body. onPostExecute
				// then fails to parse it as a JSON array and catches that, so the grid stays
				// empty. A null message leaves the progress bar showing.
				return e.getLocalizedMessage();
			}

			return text;
		}

		protected void onPostExecute(String results) {

			String video[][];

			if (results != null) {
				try {
					// The progress bar is hidden before parsing, so it disappears even when the
					// body is not valid JSON.
					findViewById(R.id.pbup).setVisibility(View.GONE);
					JSONArray jb = new JSONArray(results);
					// The body must be an array of objects with "vid" and "title", e.g.
					// [{"vid":"a","title":"t"}] gives video[0][0]="a" and video[1][0]="t".
					video = new String[2][jb.length()];

					for (int i = 0; i < jb.length(); i++) {

						video[0][i] = jb.getJSONObject(i).getString("vid");
						video[1][i] = jb.getJSONObject(i).getString("title");
					}

					addImageView(video);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

}
