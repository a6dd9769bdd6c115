/*
 * Shows two grids of videos for one cup tag, one ordered by view count and one by creation time,
 * with buttons that swap which grid is visible. onCreate starts two LongRunningGetVideo tasks, one
 * per ordering, and tells them apart by a flag string ("1" or "0"). Each task fetches a JSON array
 * from the host's searchtag endpoint and hands addImageView a String[2][n] table, where row 0
 * holds video ids and row 1 holds titles. VideoAdapter renders each cell with a GetBitmap
 * thumbnail download and a favorite toggle. The toggle reads and writes the shared "favorite"
 * SQLite table through FavoriteDbHelper, and checkDb syncs each toggle's selected state with that
 * table.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class VideoGridviewCup extends Activity{
	GridView gv;
	/**
	 * cup is only shown as the heading text, while cuptag is the value the search requests filter
	 * on.
	 */
	String cup, cuptag;
	private static final String DB_FILE = "favorite.db";
	private static final String DB_TABLE = "favorite";
	/**
	 * Reassigned on every favorite lookup or toggle, and closed right after each use, so it is not
	 * a long-lived connection.
	 */
	private SQLiteDatabase mFavDbRW;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videogridviewcup);
        EasyTracker.getInstance().setContext(this);
        
       	RelativeLayout adonContainerView=(RelativeLayout)findViewById(R.id.ad_vg);
       	new SetAd().setAdVpon(adonContainerView, this);
        Intent it= getIntent();
        Bundle bundle = it.getExtras();
        cup = bundle.getString("Cup");
        cuptag = bundle.getString("Cuptag");
        String host=bundle.getString("Host");

        TextView tvup=(TextView)findViewById(R.id.tv_actor);
        tvup.setText(cup);
        
        
        Button bcount=(Button)findViewById(R.id.b_viewcount);
        Button btime=(Button)findViewById(R.id.b_createtime);
        bcount.setPadding(1,1,1,1);
        btime.setPadding(1,1,1,1);
        bcount.setShadowLayer(2, 1, 1, Color.GRAY);
        btime.setShadowLayer(2, 1, 1, Color.GRAY);
        bcount.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		findViewById(R.id.gv_time).setVisibility(View.GONE);
        		findViewById(R.id.gv).setVisibility(View.VISIBLE);
        	}
        });
        btime.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		findViewById(R.id.gv).setVisibility(View.GONE);
        		findViewById(R.id.gv_time).setVisibility(View.VISIBLE);
        	}
        });

		
    	// Both fetches run as separate tasks; each one fills only the grid that matches its flag,
    	// so they can complete in either order.
    	new LongRunningGetVideo().execute(cuptag, host, "1");
    	new LongRunningGetVideo().execute(cuptag, host, "0");
        
	}
	
	/**
	 * The flag picks the target grid: "1" binds the view-count grid and anything else binds the
	 * creation-time grid. videos must be the two-row table, with ids in row 0 and titles in row 1
	 * at the same index.
	 */
	public void addImageView(final String videos[][], String flag) {
		if(flag.equals("1")){
			gv = (GridView) findViewById(R.id.gv);}
		else{
			gv = (GridView) findViewById(R.id.gv_time);}
		gv.setNumColumns(2);
		
		gv.setAdapter(new VideoAdapter(videos));
    	gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView av, View v, int position,
					long id) {
				// Logs the tapped video's title, taken from row 1, as the event label.
				EasyTracker.getTracker().trackEvent("搜尋結果", "VideoPlay", videos[1][position], 0L);
				// Builds a watch URL from the video id in row 0 and opens it with ACTION_VIEW, so
				// any app that handles the link can play it.
				Uri uri = Uri.parse("http://www.youtube.com/watch?v="
						+ videos[0][position] + "&feature=youtube_gdata");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().trackView("/搜尋結果");
	}
	public class VideoAdapter extends BaseAdapter {
		private String[][] invideo;
		public VideoAdapter(String[][] videos) {
			invideo = videos;
		}
		public int getCount() {
			// One cell per video id, so an empty JSON array gives an empty grid.
			return invideo[0].length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			ViewHolder holder;
			// Inflates and caches child views only for a fresh cell; a recycled convertView reuses
			// the ViewHolder stored in its tag.
			if(convertView==null) {
				LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.videoadapter_provider, parent, false);
				holder = new ViewHolder();
				holder.thumbImage = (ImageView) v.findViewById(R.id.iv_va);
				holder.text = (TextView) v.findViewById(R.id.tv_va);
				holder.quicklike = (ImageView) v.findViewById(R.id.quicklike_va);	
				v.setTag(holder);
			} else {
				v=convertView;
				holder=(ViewHolder)v.getTag();
			}	
			
			holder.text.setText(invideo[1][position]);
			holder.text.setPadding(7,1,7,8);
			// Runs one database query per bound cell to set whether the favorite icon shows as
			// selected.
			checkDb(holder.quicklike, invideo[0][position]);
			final ViewHolder boundHolder = holder;
			// The listener is replaced on every bind, so it always acts on the video at the
			// current position, even when the cell was recycled. The icon's selected state stands
			// for "this vid has a row in the table": clicking deletes every row with that vid or
			// inserts a new title/vid row, then flips the state.
			holder.quicklike.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if (boundHolder.quicklike.isSelected()) {
						FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
						mFavDbRW = favDbHp.getWritableDatabase();
						mFavDbRW.delete(DB_TABLE, "vid = ?", new String[] {invideo[0][position]});
						mFavDbRW.close();
						boundHolder.quicklike.setSelected(false);
					} else {
						FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
						mFavDbRW = favDbHp.getWritableDatabase();
						ContentValues newRow = new ContentValues();
						newRow.put("title", invideo[1][position]);
						newRow.put("vid", invideo[0][position]);
						mFavDbRW.insert(DB_TABLE, null, newRow);
						mFavDbRW.close();
						boundHolder.quicklike.setSelected(true);
					}
				}
			});
			// Sizes thumbnails from the screen dimensions held in Cup. For example, vWidth 720 and
			// vHeight 1280 give 360 by 256 pixels.
			holder.thumbImage.setLayoutParams(new LinearLayout.LayoutParams((int)(Cup.vWidth*0.5), (int)(Cup.vHeight*0.2)));
			holder.thumbImage.setPadding(5, 10, 5, 8);
			holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// Shows a placeholder first, so a recycled cell does not keep showing the previous
			// video's picture while the new one loads.
			holder.thumbImage.setImageResource(R.drawable.ic_launcher);
			try {
				// Tags the view with the URL it now wants, which GetBitmap compares against before
				// it draws its result.
				holder.thumbImage.setTag("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg");
				new GetBitmap("http://i.ytimg.com/vi/"
						+ invideo[0][position] + "/0.jpg", holder).execute();
			} catch (Exception e) {
				Log.d("!Error:", " Exception");
			}
			return v;
		}
		public class ViewHolder{
			ImageView thumbImage,quicklike;
			TextView text;
		}
	}
	private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {
		Bitmap bitmap;
		private String url;
		private VideoAdapter.ViewHolder holder;
 
        public GetBitmap(String url, VideoAdapter.ViewHolder holder) {
              this.url = url;
              this.holder = holder;
        }

		@Override
		protected Bitmap doInBackground(Void... params) {
			
			try{
				// Any failure leaves bitmap null, and onPostExecute then skips the update, so the
				// placeholder stays.
				bitmap = BitmapHelper.getBitmap(url, getApplicationContext());
			}catch(Exception e){}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap results) {
			try {
				if (results != null ) {
					// the view may have been recycled for another video meanwhile
					if(url.equals(holder.thumbImage.getTag())){
					holder.thumbImage.setImageBitmap(results);}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	private class LongRunningGetVideo extends AsyncTask<String, Void, String> {
		String actor, host, flag;

		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			// Reads the body in 4096-byte chunks until read returns zero or -1. It decodes only
			// once at the end, so UTF-8 characters that span a chunk boundary still decode
			// correctly.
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
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// params[0] is stored but not used; the request URL below is built from the activity's
			// cuptag field.
			actor = params[0];
			host = params[1];
			flag = params[2];
			String apiurl, text;
			// Flag "1" asks for up to 50 results by view count, and any other flag asks for them
			// by creation time.
			if(flag.equals("1")){
			apiurl = host +"/searchtag?tag=" + cuptag +"&orderby=viewcount&max=50"; }
			else{
			apiurl = host +"/searchtag?tag=" + cuptag +"&orderby=createtime&max=50"; }
			HttpGet httpGet = new HttpGet(apiurl);

			try {
				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				text = getTextFromEntity(entity);
			} catch (Exception e) {
				// On a network failure, the exception message is returned in place of the body, so
				// it reaches onPostExecute as if it were the response text.
				return e.getLocalizedMessage();
			}
			return text;

		}
		@Override
		protected void onPostExecute(String results) {
			try {
				if (results != null) {
					JSONArray jb = new JSONArray(results);
					// Turns the array of {vid, title} objects into columns: element i becomes
					// video[0][i] and video[1][i].
					String[][] video = new String[2][jb.length()];
					for (int i = 0; i < jb.length(); i++) {
						video[0][i] = jb.getJSONObject(i).getString("vid");
						video[1][i] = jb.getJSONObject(i).getString("title");

					}
					addImageView(video, flag);
					// The first task to succeed hides the progress bar; the second finds it
					// already gone.
					findViewById(R.id.pb_vg).setVisibility(View.GONE);
					
				} else
					return;
			} catch (Exception e) {
				// Unparseable text, such as an error message returned from doInBackground, ends up
				// here, and that grid is left unbound.
				e.printStackTrace();
			}
		}
	}
	public void checkDb(ImageView iv, String vid){
		FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
		mFavDbRW = favDbHp.getReadableDatabase();
		Cursor c = null;
		// An empty vid skips the query, so c stays null and the icon's selected state is left
		// unchanged.
		if(vid.length() != 0){
		 c = mFavDbRW.query(true, DB_TABLE, new String[] {"title","vid"}, "vid=?",
				new String[] {vid}, null, null, null, null);}
		if (c != null){
			// A distinct query matching any row with this vid marks the icon as selected, and no
			// match clears it.
			if (c.getCount() == 0) {
				iv.setSelected(false);
			} else {
				iv.setSelected(true);
			}
			c.close();
			mFavDbRW.close();
		}

		return;

	}
	}
