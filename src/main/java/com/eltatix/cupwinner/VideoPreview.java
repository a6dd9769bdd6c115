/*
 * Runs either a cup-guessing game or a single-video preview, chosen by whether the "Vid" extra is
 * empty. In game mode, onCreate picks a random letter from cup, and LongRunningGetVideo fetches a
 * random video tagged "cup" plus that letter. setGuess builds one radio button per letter and
 * keeps a running accuracy in SharedPreferences. In preview mode, the guess and rate views are
 * hidden and the given id and title are shown straight away. Both modes end in addImageView, which
 * loads the thumbnail, opens the video on tap, and toggles the video's row in the shared
 * "favorite" table, with checkDb setting the starting like state.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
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

public class VideoPreview extends Activity{
	/**
	 * randomcup indexes cup and is also the radio-button id counted as the right answer.
	 */
	int flag=0, randomcup;
	String[] cup = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J" , "K", "L"};
	LinearLayout llout, rbview, answerll;
	TextView answerview, rate;
	FrameLayout fl;
	TableRow ll;
	ImageView iv, like,play;
	TextView tvup;
	private static final String DB_FILE = "favorite.db";
	private static final String DB_TABLE = "favorite";
	private SQLiteDatabase mFavDbRW;
	public static final String data = "DATA";
	public SharedPreferences settings;
	/**
	 * Running accuracy state: answer is the truncated percentage num_correct*100/num_total.
	 */
	int num_correct=0, num_total=0, answer=0;
	RadioGroup rg;
	String title;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videopreview);
        EasyTracker.getInstance().setContext(this);
       	RelativeLayout adonContainerView=(RelativeLayout)findViewById(R.id.ad_mainactivity2);
       	new SetAd().setAdVpon(adonContainerView, this);
       	
        rate = (TextView) findViewById(R.id.rate_view);
        answerview=(TextView) findViewById(R.id.answer_view);
        answerll=(LinearLayout)findViewById(R.id.answer_ll);
        rbview=(LinearLayout)findViewById(R.id.guess_view);
  		rg = (RadioGroup) findViewById(R.id.radiogroup);


        
        // Picks an index from 0 to 11 with equal odds. The answer text is set now, but it stays in
        // answer_ll, which is shown only after a guess is entered.
        randomcup = (int)(Math.random()*cup.length);
        answerview.setText(cup[randomcup]);
        Intent it= getIntent();
        Bundle bundle = it.getExtras();
        String[] vinfo=new String[2];
        vinfo[1] = bundle.getString("Title");
        vinfo[0] = bundle.getString("Vid");
        
        // no video given: fetch a random one and play the guessing game
        if (vinfo[0].equals("")){
        	// randomcup has to be set before this task starts, because doInBackground builds its
        	// tag from cup[randomcup].
        	new LongRunningGetVideo().execute();
   			setGuess();
        }else{
        	rbview.setVisibility(View.GONE);
        	LinearLayout ll_rate = (LinearLayout)findViewById(R.id.rate_layout);
  			ll_rate.setVisibility(View.GONE);
        	addImageView(vinfo);
        }
	}
	public void setGuess(){
  		settings=this.getSharedPreferences(data, Context.MODE_PRIVATE);
          num_correct=settings.getInt("correct", 0);
          num_total=settings.getInt("total_guess", 0);
          // Guards against dividing by zero before any guess has been made. Otherwise the rate is
          // truncated: 7 correct out of 9 gives 700/9 = 77, shown as "77%".
          if (num_total==0){
        	  answer=0;}
          else{
        	  answer=num_correct*100/num_total;
          }
        
  		
          rate.setText(Integer.toString(answer)+"%");
  		for (int m=0; m<cup.length;m++){
  			RadioButton rb = new RadioButton(this);
  			// Each button's id equals its index in cup, so the checked id matches randomcup only
  			// when the right letter is picked. With nothing checked, the id is -1 and never
  			// matches.
  			rb.setId(m);
  			rb.setText(cup[m]);
  			rb.setTextColor(Color.parseColor("#FF0AA9"));
  			rg.addView(rb);
  		}
  		
  		findViewById(R.id.enter_btn).setOnClickListener(new OnClickListener(){
  			public void onClick(View v){
  				ImageView yorn=(ImageView)findViewById(R.id.yesorno);
  				EasyTracker.getTracker().trackEvent("影片猜猜", "CupGuess", "cupguess", 0L);
  				answerll.setVisibility(View.VISIBLE);
  				rbview.setVisibility(View.GONE);
  				// The total is saved before the answer is checked, and the correct count is saved
  				// only on a hit, so each entry counts as one attempt.
  				num_total++;
  				
  				Editor prefEditor=settings.edit();
  				prefEditor.putInt("total_guess", num_total);
  		        prefEditor.commit();
  		      Log.d("!",Integer.toString(num_correct));
  				if (rg.getCheckedRadioButtonId() == randomcup){
  					num_correct++;
  					prefEditor.putInt("correct", num_correct);
  			        prefEditor.commit();
  					yorn.setImageResource(R.drawable.guess_yes);
  				}else{
  					yorn.setImageResource(R.drawable.guess_no);	
  				}
  			answer=num_correct*100/num_total;
  			rate.setText(Integer.toString(answer)+"%");
  			}
  			
  		});
  		findViewById(R.id.next_btn).setOnClickListener(new OnClickListener(){
  			public void onClick(View v){
  				EasyTracker.getTracker().trackEvent("影片猜猜", "CupGuessNext", "cupguessnext", 0L);
  				VideoPreview.this.finish();
  				// Restarts with the same intent, whose Vid is still empty, so the new instance
  				// picks a fresh random cup and video.
  				VideoPreview.this.startActivity(getIntent());
  			}
  		});
  	}
	/**
	 * vinfo holds the video id at index 0 and the title at index 1. In game mode this runs only
	 * after the fetch completes, so the views stay unfilled until then.
	 */
	public void addImageView(final String[] vinfo ) {
				final String url = "http://www.youtube.com/watch?v="
						+ vinfo[0] + "&feature=youtube_gdata";
				llout = (LinearLayout) findViewById(R.id.llout2);
		        fl = (FrameLayout) findViewById(R.id.fl2);
		        iv = (ImageView) findViewById(R.id.iv2);
		        play=(ImageView) findViewById(R.id.play);
		        like=(ImageView) findViewById(R.id.like_2);
		        tvup=(TextView)findViewById(R.id.tvtitle2);

				// The thumbnail spans the full width and 35% of the height. The play icon below is
				// centered over it at 20% of the width and 10% of the height.
				iv.setLayoutParams(new FrameLayout.LayoutParams(Cup.vWidth,(int) (Cup.vHeight*0.35), Gravity.CENTER));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						EasyTracker.getTracker().trackEvent("影片預覽", "VideoPlay", title, 0L);
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
				play.setLayoutParams(new FrameLayout.LayoutParams((int)(Cup.vWidth*0.2),(int) (Cup.vHeight*0.1), Gravity.CENTER));
				play.setScaleType(ImageView.ScaleType.FIT_XY);
				llout.setBackgroundResource(R.drawable.background);

		        String image_url = "http://i.ytimg.com/vi/"
						+ vinfo[0] + "/0.jpg";
				// ImageLoader shows ic_launcher until the frame image at image_url is ready.
				ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				int loader = R.drawable.ic_launcher;
				imgLoader.DisplayImage(image_url, loader, iv);
				tvup.setText(vinfo[1]);
				title = vinfo[1];
				like.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// The icon's selected state means "this vid is saved". A click deletes
						// every row with that vid or inserts one title/vid row, logs the matching
						// event, then flips the state.
						if (like.isSelected()) {
							EasyTracker.getTracker().trackEvent("影片預覽", "LikeCancel", title, 0L);
							FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
							mFavDbRW = favDbHp.getWritableDatabase();
							mFavDbRW.delete(DB_TABLE, "vid = ?", new String[] {vinfo[0]});
							mFavDbRW.close();
							like.setSelected(false);
						} else {
							EasyTracker.getTracker().trackEvent("影片預覽", "Like", title, 0L);
							FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
							mFavDbRW = favDbHp.getWritableDatabase();
							ContentValues newRow = new ContentValues();
							newRow.put("title", vinfo[1]);
							newRow.put("vid", vinfo[0]);
							mFavDbRW.insert(DB_TABLE, null, newRow);
							mFavDbRW.close();
							like.setSelected(true);
						}
					}
				});
				// Runs after the listener is attached, so the icon's starting state reflects the
				// table.
				checkDb(vinfo[0]);
	}
	public void getVid(String con, String vid){
		
	}



	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().trackView("/影片預覽");


	}


    private class LongRunningGetVideo extends AsyncTask<Void, Void, String> {
		String host;
		
		/**
		 * The host comes from Cup's host field.
		 */
		private LongRunningGetVideo(){
            // Reads Cup.host when the task is created, not when it runs.
            host=Cup.host;
            }
		
		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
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
			
			// Asks the randtag endpoint for videos tagged with the chosen letter, for example
			// "cupC" when randomcup is 2.
			String apiurl = host +"/randtag?tag=cup" + cup[randomcup] ;
			HttpGet httpGetHot = new HttpGet(apiurl);
			String text;
			try {
				HttpResponse response = httpClient.execute(httpGetHot, localContext);
				HttpEntity entity = response.getEntity();
				text = getTextFromEntity(entity);
			} catch (Exception e) {
				// Returns the error message as the result, which then fails JSON parsing in
				// onPostExecute and is caught there.
				return e.getLocalizedMessage();
			}
			return text;

		}
		
		@Override
		protected void onPostExecute(String results) {
			if (results != null) {
				
				try {
					JSONArray jb = new JSONArray(results);
					String[] video = new String[2];
					// Only the first array element is used. An empty array throws here, is caught,
					// and nothing is displayed.
					video[0]=jb.getJSONObject(0).getString("vid");
					video[1]=jb.getJSONObject(0).getString("title");
					addImageView(video);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    public void checkDb(String vid){
		FavoriteDbHelper favDbHp= new FavoriteDbHelper(getApplicationContext(), DB_FILE, null, 1);
		mFavDbRW = favDbHp.getReadableDatabase();
		Cursor c = null;
		// An empty vid skips the query, leaving like in whatever state it had before.
		if(vid.length() != 0){
		 c = mFavDbRW.query(true, DB_TABLE, new String[] {"title","vid"}, "vid=?",
				new String[] {vid}, null, null, null, null);}
		if (c != null){
			if (c.getCount() == 0) {
				like.setSelected(false);
			} else {
				like.setSelected(true);
			}
			c.close();
			mFavDbRW.close();
		}

		return;

	}
}
