/*
 * Builds the home screen. onCreate finds three layout containers and loads a properties table
 * chosen by locale. getConfig then reads the bundled JSON config to set the host and count and to
 * build one row per category. Only after that does a background task fetch a random video list
 * from that host. Each category gets a clickable title that switches between a horizontal strip
 * and a three-column grid of the same keys, and tapping a key in either opens VideoGridview.
 * Fetched videos become thumbnail tiles appended to ll, and the back key shows a dialog instead of
 * closing.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Static so the listeners and the background task read the value set from the config; it stays
	 * empty until getConfig runs.
	 */
	static String host = "";
	String config = "config.json";
	LinearLayout llhot,llout,ll;
	AlertDialog.Builder altDlgBldr;
	int count;
	/**
	 * One category id per config entry, in the same order as the categories array; each id is also
	 * the key looked up in language_pro for the title.
	 */
	String[] id;
	/**
	 * Maps config ids and keys to display text; it must be loaded before getConfig, which looks up
	 * every title and label in it.
	 */
	Properties language_pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		EasyTracker.getInstance().setContext(this);
		findView();
		// Order matters: the language table must exist before getConfig builds labels, and
		// getConfig must set host before doInBackground builds its URL from it.
		language_pro = getLanguage();
		getConfig();
		new LongRunningGetVideo().execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed: the dialog from SetAd is shown and returning true stops the default
	// handling; other keys fall through to the superclass.
	if(keyCode==KeyEvent.KEYCODE_BACK){
			altDlgBldr = new SetAd().setAlertDialog(this);
		    altDlgBldr.show();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Runs on every start, so coming back from a pushed screen logs the view again.
	  EasyTracker.getTracker().trackView("/首頁");

	}
	
	public void findView(){
		// These three containers must exist in activity_main, because later methods add children
		// to them directly.
		llout = (LinearLayout) findViewById(R.id.llout);
		llhot = (LinearLayout) findViewById(R.id.llhot);
		ll = (LinearLayout) findViewById(R.id.ll);

		
	}
	public void setView(){

	}
	// Reads the asset config and builds one title, scroll row and grid per category.
	public void getConfig(){
		AssetManager am = this.getApplicationContext().getAssets();
		InputStream input;
		try {
			input = am.open(config);
		// The buffer is sized from available(); the loop appends it as text on each pass, then the
		// result is parsed as one JSON object.
		byte[] data = new byte[input.available()];
		StringBuilder sb = new StringBuilder();
		while (input.read(data) != -1) {
			sb.append(new String(data));
		}
		input.close();
		JSONObject jo = new JSONObject(sb.toString());
		host = jo.getString("host");
		// count is stored as a JSON string, so it is parsed to int here.
		count = Integer.parseInt(jo.getString("count"));
		JSONArray catarr = jo.getJSONArray("categories");
		int catlen = catarr.length();
		id = new String[catlen];
		for(int i =0;i<catlen;i++){
			// The grid starts hidden, so each category first shows its horizontal strip.
			final GridView gv = new GridView(MainActivity.this);
			gv.setVisibility(View.GONE);

		 	// Final so the grid's item listener can map a tapped position back to the same item
		 	// map.
		 	final ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
			id[i] = catarr.getJSONObject(i).getString("id");
			TextView idtitle = new TextView(this);
			HorizontalScrollView hsv = new HorizontalScrollView(this);
			final LinearLayout llid =new LinearLayout(this);
			hsv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			llid.setOrientation(LinearLayout.HORIZONTAL);
			idtitle.setTextColor(Color.argb(255, 255, 255, 255));
			// Title text comes from the properties table keyed by the category id; a missing entry
			// yields null.
			idtitle.setText(language_pro.getProperty(id[i]));
			idtitle.setTextSize((float) (Cup.vWidth*0.2));
			idtitle.setShadowLayer(2, 1, 1, Color.GRAY);
			// For each category llhot receives the title, the strip and the grid in that order.
			llhot.addView(idtitle);
			llhot.addView(hsv);
			llhot.addView(gv);
			hsv.addView(llid);
			JSONArray keyarr = catarr.getJSONObject(i).getJSONArray("keys");
			int keylen = keyarr.length();
			// Height gives one row per three keys plus one: 7 keys gives 7/3+1 = 3 rows, and 6
			// keys also gives 3 because 6/3 is 2; each row is 0.05 of Cup.vHeight.
			gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) ((keylen/3+1)*Cup.vHeight*0.05)));
				  // add an OnClickListener to the textview.
			idtitle.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            // The toggle keeps exactly one of the grid and the strip visible.
		            if (gv.getVisibility() == View.VISIBLE) {
		            	gv.setVisibility(View.GONE);
		            	llid.setVisibility(View.VISIBLE);
		            } else {
		            	gv.setVisibility(View.VISIBLE);
		            	llid.setVisibility(View.GONE);
		            }

		        }
		    });
			for(int j =0;j<keylen;j++){
				// name is the translated label and namekey the raw config value; both go into the
				// item map and into the intent extras.
				final String name = language_pro.getProperty(keyarr.get(j).toString());
				final String namekey = keyarr.get(j).toString();
				Map<String, Object> item = new HashMap<String, Object>();
			    item.put("List", name);
			    item.put("ListKey", namekey);
			    mlist.add(item);
			    
				TextView searchname = new TextView(this);
				searchname.setTextColor(Color.argb(255, 255, 255, 255));
				searchname.setText(name);
				searchname.setTextSize((float) (Cup.vWidth*0.07));
				searchname.setPadding(0, 0, 20, 0);
				searchname.setBackgroundColor(Color.argb(255, 255, 56, 149));
				searchname.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// A strip tap logs an event with the label, then opens VideoGridview with
						// the label, the key and the host.
						EasyTracker.getTracker().trackEvent("首頁", "ActorClick", name, (long) 0);
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("ActorLanguage", name);
						bundle.putString("Actor", namekey);
						bundle.putString("Host", host);
						it.putExtras(bundle);
						it.setClass(MainActivity.this, VideoGridview.class);
						MainActivity.this.startActivity(it);
					}
					
				});

				llid.addView(searchname);

			}
			// create a new ListAdapter
			SimpleAdapter adapter = new SimpleAdapter(this, mlist,
					      R.layout.namelist_provider,
					      new String[] { "List" }, new int[] { R.id.nl });
			// Three columns match the keylen/3 height estimate above; the adapter binds only each
			// item's List value to R.id.nl.
			gv.setNumColumns(3);
		    gv.setAdapter(adapter);
		    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> adapterView, View view,
		                int position, long id) {

					Intent it = new Intent();
					Bundle bundle = new Bundle();
					// Position indexes mlist, which holds items in key order, so a grid tap sends
					// the same extras as a strip tap for that key, but logs no event.
					Map<String, Object> item = mlist.get(position);
					bundle.putString("ActorLanguage", item.get("List").toString());
					bundle.putString("Actor", item.get("ListKey").toString());
					bundle.putString("Host", host);
					it.putExtras(bundle);
					it.setClass(MainActivity.this, VideoGridview.class);
					MainActivity.this.startActivity(it);
		        }
		    });
		}
						
		} catch (FileNotFoundException e1) {
			// Failures are only logged; categories built before the error stay on screen.
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Fetches the random video list off the main thread, then adds one tile per returned item on
	 * the main thread.
	 */
	private class LongRunningGetVideo extends AsyncTask<Void, Void, String> {
		 
		  /**
		   * Reads the entity stream in 4096-byte chunks until read returns 0 or -1, then decodes
		   * the collected bytes as UTF-8.
		   */
		  protected String getTextFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		    InputStream in = entity.getContent();
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    int n = 1;
		    while (n>0) {
		      byte[] b = new byte[4096];
		      n =  in.read(b);
		      if (n>0) out.write(b, 0, n);
		    }
		    return out.toString("UTF-8");
		  }
		 
		  @Override
		  protected String doInBackground(Void... params) {
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpContext localContext = new BasicHttpContext();
		    // With host set to h, the request goes to h/random?count=10; the count is fixed here
		    // and not taken from the config.
		    String apiurl = host+"/random?count=10";
		    HttpGet httpGetHot = new HttpGet(apiurl); 
		    
		    String text = null;
		    try {
		      HttpResponse response = httpClient.execute(httpGetHot, localContext);
		 
		      HttpEntity entity = response.getEntity(); 
		 
		      text = getTextFromEntity(entity);
		 
		    } catch (Exception e) {
		      // On failure the exception message becomes the result, so onPostExecute gets text
		      // that is not JSON; parsing it throws and is logged, and a null message skips
		      // onPostExecute's work entirely.
		      return e.getLocalizedMessage();
		    }
		 
		    return text;
		  }
		 
		  @Override
		  protected void onPostExecute(String results) {
			  try {
		    if (results!=null) {
		    	


			    	  // The progress view is hidden before parsing, so it disappears even when
			    	  // parsing then fails.
			    	  findViewById(R.id.pbup).setVisibility(View.GONE);
			      JSONArray jb = new JSONArray(results);
			      int total = jb.length();
			      for(int i =0;i<total;i++){
				  	  // Each element needs vid and title; a missing field throws and ends the
				  	  // loop, and tiles already added are kept.
				  	  String[] video =new String[2];

				  	  video[0] = jb.getJSONObject(i).getString("vid");
				  	  video[1] = jb.getJSONObject(i).getString("title");
					  addImageView(video);


			      }

		    }
			  } catch (Exception e) {
					e.printStackTrace();
				}
		  }
	}
	
	/**
	 * Picks a properties asset by the default locale's language code; any language other than zh,
	 * en, ja, ko or es falls back to the English file.
	 */
	public Properties getLanguage(){
		Locale l = Locale.getDefault();

	 
		
		Properties pro = new Properties();
		InputStream is = null;
		if (l.getLanguage().equals("zh")) {
			try {
				is = this.getApplicationContext().getAssets().open("chinese-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (l.getLanguage().equals("en")) {
			try {
				is = this.getApplicationContext().getAssets().open("english-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (l.getLanguage().equals("ja")) {
			try {
				is = this.getApplicationContext().getAssets().open("japanese-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (l.getLanguage().equals("ko")) {
			try {
				is = this.getApplicationContext().getAssets().open("korean-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (l.getLanguage().equals("es")) {
			try {
				is = this.getApplicationContext().getAssets().open("spanish-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				is = this.getApplicationContext().getAssets().open("english-language.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Any load failure is swallowed and the table is returned empty, including when is is null
		// because the asset did not open.
		Reader reader;
		try {
			reader = new InputStreamReader(is,"UTF-8");
		    pro.load(reader);
		    reader.close();
		    is.close();
		} catch (Exception e) {
		}
		return pro;
	}

	/**
	 * Expects the id at index 0 and the title at index 1; the title is used only for the tracking
	 * event.
	 */
	public void addImageView(final String[] video){
		  // The watch URL and the thumbnail URL below are both built from the same video id in
		  // video[0].
		  final String url ="http://www.youtube.com/watch?v="+video[0]+"&feature=youtube_gdata";
		  ImageView iv = new ImageView(MainActivity.this);
		  ImageView play = new ImageView(MainActivity.this);
		  FrameLayout fl = new FrameLayout(MainActivity.this);
		  // The tile is 0.4 of Cup.vWidth by 0.16 of Cup.vHeight, and the play icon is 0.2 by 0.1,
		  // centred on top.
		  fl.setLayoutParams(new FrameLayout.LayoutParams((int) (Cup.vWidth*0.4), (int)(Cup.vHeight*0.16), Gravity.CENTER));
		  play.setImageResource(R.drawable.play_big);

		  iv.setScaleType(ImageView.ScaleType.FIT_XY);
		  iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("首頁", "VideoPlay", video[1], (long) 0);
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				MainActivity.this.startActivity(it); 
			}
		  });

		  play.setLayoutParams(new FrameLayout.LayoutParams((int) (Cup.vWidth*0.2),(int)(Cup.vHeight*0.1), Gravity.CENTER));
		  play.setScaleType(ImageView.ScaleType.FIT_XY);
		  String image_url = "http://i.ytimg.com/vi/"+video[0]+"/0.jpg";
		  // ImageLoader is given the thumbnail URL, the launcher icon resource and the target
		  // view.
		  ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		  int loader = R.drawable.ic_launcher;
		  imgLoader.DisplayImage(image_url, loader, iv);
		  // iv is added before play, so the icon is drawn above the thumbnail; only iv has a click
		  // listener.
		  fl.addView(iv);
		  fl.addView(play);
		  ll.addView(fl);
	  }

}
