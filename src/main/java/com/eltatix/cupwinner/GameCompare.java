/*
 * Runs one round of a cup-comparison guessing game. It picks two different cup letters, shows
 * them, and starts two background tasks that each fetch a random video for one cup's tag from the
 * server. When a task finishes, it fills the thumbnail slot named by its flag. The user picks one
 * of two radio buttons, and the enter button scores the guess against bigger and keeps running
 * totals in SharedPreferences. The next button restarts the activity for a fresh pair, while the
 * totals carry over.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class GameCompare extends Activity{
	TextView tvup,rate;
	int flag=0;
	ImageView iv,like,play;
	TableRow ll;
	LinearLayout llout,answerll,rbview;
	FrameLayout fl;
	/**
	 * Letters are addressed by index 0..11, and a later index counts as the bigger cup when the
	 * guess is scored.
	 */
	String cup[]={"A","B","C","D","E","F","G","H","I","J","K","L"};
	String whichbig[]={"Big","Big"};
	int randomcup1=0,randomcup2=0,bigger=0,num_correct=0,num_total=0,answer=0;
	RadioGroup rg;
	String title;
	public SharedPreferences settings;
	public static final String data = "compare_DATA";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamecompare);
		
		EasyTracker.getInstance().setContext(this);
		//~~~~~~~~~~~AD~~~~~~//
		RelativeLayout adonContainerView = (RelativeLayout) findViewById(R.id.ad_gc);
		new SetAd().setAdVpon(adonContainerView, this);
		rate=(TextView)findViewById(R.id.rategc_view);
		answerll=(LinearLayout)findViewById(R.id.answergc_ll);
		rbview=(LinearLayout)findViewById(R.id.guessgc_view);
		rg=(RadioGroup)findViewById(R.id.radiogroup_gc);
	
		// Math.random() in [0,1) times 12 gives an index from 0 to 11, and the loop redraws the
		// second index until it differs, so the two cups can never tie.
		randomcup1= (int) (Math.random()*cup.length);
		do{
			randomcup2= (int) (Math.random()*cup.length);
		}while(randomcup2==randomcup1);
		
		((TextView)findViewById(R.id.answer_view_0)).setText(cup[randomcup1]);
		((TextView)findViewById(R.id.answer_view_1)).setText(cup[randomcup2]);
		
		// bigger holds the radio id of the right answer: for randomcup1=7 (H) and randomcup2=2
		// (C), bigger becomes 0.
		if(randomcup1>randomcup2)
			bigger=0;
		else
			bigger=1;
		

		// The two tasks finish in any order, and each carries its slot flag so it fills only its
		// own thumbnail.
		new LongRunningGetVideo().execute(Integer.toString(randomcup1),"1");
		new LongRunningGetVideo().execute(Integer.toString(randomcup2),"2");
		

		
		// Must run after rate and rg are looked up above, since it writes to both.
		setGuess();
		
	}
	public void setGuess()
	{
		settings = getSharedPreferences(data, Context.MODE_PRIVATE);
		num_correct = settings.getInt("compare_correct", 0);
		num_total=settings.getInt("compare_total_guess", 0);
		// Avoids dividing by zero on a first play; integer division truncates, so 2 correct of 3
		// shows 66%.
		if(num_total==0)answer=0;
		else
			answer=(num_correct*100/num_total);
		rate.setText(Integer.toString(answer)+"%");
		for (int m=0; m<whichbig.length; m++) {
			RadioButton rb = new RadioButton(this);
			// Ids are set to 0 and 1 so getCheckedRadioButtonId can be compared straight with
			// bigger.
			rb.setId(m);
			rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
			rg.addView(rb);
		}
		findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener()
        {
        public void onClick(View v)
        {
        	ImageView yorn=(ImageView)findViewById(R.id.yesorno);
        	EasyTracker.getTracker().trackEvent("比大小", "CupCompare", "cupcompare", 0L);  
    		answerll.setVisibility(View.VISIBLE);
			rbview.setVisibility(View.GONE);
			
    		// The total is stored on each press, before correctness is checked; with nothing
    		// checked the id is -1, which never equals bigger and so counts as wrong.
    		num_total++;
    		SharedPreferences.Editor prefEditor=settings.edit();
			prefEditor.putInt("compare_total_guess", num_total);
			prefEditor.commit();
			
			Log.d("!",Integer.toString(num_correct));
			if(rg.getCheckedRadioButtonId()==bigger){
	    		num_correct++;
	    		prefEditor.putInt("compare_correct",num_correct);
				prefEditor.commit();
				
				yorn.setImageResource(R.drawable.guess_yes);
			}
			else{
				yorn.setImageResource(R.drawable.guess_no);
			}
			// num_total is at least 1 here, so the division cannot fail.
			answer=(num_correct*100/num_total);
			rate.setText(Integer.toString(answer)+"%");
        }
        });
		
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener()
        {
        public void onClick(View v)
			{
        	EasyTracker.getTracker().trackEvent("影片猜猜", "CupGuessNext", "cupguessnext", 0L);  
        	// Restarting with the same intent reruns onCreate, drawing a new pair and reloading
        	// the stored totals.
        	finish();
        	startActivity(getIntent());
			}
        });
	}
	public void getVid(String videoID, String Iflag)
	{
		
	}
	
	
	public void addImageView(final String videoInfo[],String flag){
		final String url = "http://www.youtube.com/watch?v="+videoInfo[0]+"&feature=youtube_gdata";
		llout= (LinearLayout)findViewById(R.id.llout_gc);
		// "1" selects the first slot's views; any other flag value selects the second slot.
		if(flag.equals("1")){
			fl=(FrameLayout)findViewById(R.id.fl_gc1);
			iv=(ImageView)findViewById(R.id.iv_gc1);
			play=(ImageView)findViewById(R.id.play_gc1);
			tvup=(TextView)findViewById(R.id.tvtitle_gc1);
		}
		else{
			fl=(FrameLayout)findViewById(R.id.fl_gc2);
			iv=(ImageView)findViewById(R.id.iv_gc2);
			play=(ImageView)findViewById(R.id.play_gc2);
			tvup=(TextView)findViewById(R.id.tvtitle_gc2);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("比大小", "VideoPlay", videoInfo[1], 0L);  
				Uri uri=Uri.parse(url);
				Intent it= new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});
		play.setScaleType(ImageView.ScaleType.FIT_XY);
		llout.setBackgroundResource(R.drawable.background);
		
		// The thumbnail is built from the same video id as the watch URL; the launcher icon is
		// passed as the placeholder.
		String image_url="http://i.ytimg.com/vi/"+videoInfo[0]+"/0.jpg";
	
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		int loader = R.drawable.ic_launcher;
		imgLoader.DisplayImage(image_url, loader, iv);
		tvup.setText(videoInfo[1]);
	}
	/**
	 * params[0] is the cup index as text and params[1] is the slot flag, both kept in fields for
	 * onPostExecute.
	 */
	private class LongRunningGetVideo extends AsyncTask<String, Void, String> {
		int getcup;
		String host=Cup.host;
		String flag;
		
		/**
		 * Reads in 4096-byte chunks until read returns end of stream, then decodes all the bytes as
		 * UTF-8.
		 */
		protected String getTextFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// n starts at 1 only to enter the loop; read returns -1 at end of stream, which stops
			// it.
			int n = 1;
			while (n>0) {
				byte[] b = new byte[4096];
				n =  in.read(b);
			
				if (n>0) out.write(b,0,n);
			}
			return out.toString("UTF-8");
		}

		@Override
		protected String doInBackground(String... params) {
			getcup=Integer.parseInt(params[0]);
			flag=params[1];
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();		
			// Cup index 3, for example, requests tag=cupD.
			String apiurl=host+"/randtag?tag=cup"+cup[getcup];
			String text=null;
			
			HttpGet httpGetHot = new HttpGet(apiurl);
			try {
				HttpResponse  response = httpClient.execute(httpGetHot, localContext);
				HttpEntity entity = response.getEntity();
				
				text = getTextFromEntity(entity);
			} catch (Exception e) { 
				// The exception text is returned as the result, so onPostExecute skips it if null
				// and otherwise hands it to the JSON parser inside its try.
				return e.getLocalizedMessage(); 
			}
			return text;
		}

		protected void onPostExecute(String results) {
			String video[] = new String[2];
			if (results!=null) {
				try {
		        	JSONArray jb= new JSONArray(results);
			        
			        // Only the first array element is used, and addImageView runs here on the UI
			        // thread.
			        for(int i=0;i<1;i++){ 
		    		   video[0]=jb.getJSONObject(i).getString("vid");
		    		   video[1]=jb.getJSONObject(i).getString("title");
			           addImageView(video,flag);
		    		 }
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onStart(){
	   super.onStart();
	   EasyTracker.getTracker().trackView("/比大小");
	}
}
