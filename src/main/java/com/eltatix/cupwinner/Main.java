/*
 * A tab container that hosts four activities, each under an unlabeled tab whose look comes only
 * from its own selector drawable. It also opens a writable favorites database when created and
 * closes it when destroyed. Titles set by child activities are copied to this window's title.
 */
package com.eltatix.cupwinner;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class Main extends TabActivity {
	static String PACKAGENAME = "";
	static String video[][];
	private SQLiteDatabase mFavDbRW;
	private static final String DB_FILE = "favorite.db";
	private static final String DB_TABLE = "favorite";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.main);
		// Stored in a static field so it can be read without a reference to this activity.
		PACKAGENAME = getApplicationContext().getPackageName();
		//新增Ad
		LinearLayout adonContainerView = (LinearLayout) findViewById(R.id.ad_mainactivity);
		new SetAd().setAdVpon(adonContainerView, this);
		
		findViewById(R.id.ad_mainactivity).setBackgroundColor(Color.parseColor("#000000"));
		setupViewComponent();
		
		//-----設定資料庫-----//
		FavoriteDbHelper favDbHp = new FavoriteDbHelper(getApplicationContext(),
				DB_FILE, null, 1); 
		// Assigned before getWritableDatabase, so the table statement is already in place when the
		// database is opened.
		favDbHp.sCreateTableCommand = "CREATE TABLE favorite(_id INTEGER PRIMARY KEY, title TEXT NOT NULL, description TEXT, vid TEXT);";
		mFavDbRW = favDbHp.getWritableDatabase();

	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// The handle stays open for this activity's whole lifetime and is closed only here.
		mFavDbRW.close();
	}
	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		this.setTitle(title);
	}
	
	private void setupViewComponent() {
	    Drawable d;

		TabHost tabHost = getTabHost();
	    Intent it = new Intent();
	    it.setClass(this, Cup.class);

	    TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
	    spec.setContent(it);
	    // The indicator label is left empty, so each tab shows only the selector background set
	    // below.
	    spec.setIndicator("");
	    tabHost.addTab(spec);
	    	    
	    it.setClass(this, MainActivity.class);
	    spec = tabHost.newTabSpec("tab2");
	    spec.setContent(it);
	    spec.setIndicator("");
	    tabHost.addTab(spec);

	    Intent it1 = new Intent();
	    it1.setClass(this, Shake.class);	    
	    spec = tabHost.newTabSpec("tab3");
	    spec.setIndicator("");
	    spec.setContent(it1);
	    tabHost.addTab(spec);

	    Intent it2 = new Intent();
	    it2.setClass(this, Favorite.class);	    
	    spec = tabHost.newTabSpec("tab4");
	    spec.setIndicator("");
	    spec.setContent(it2);
	    tabHost.addTab(spec);
	    
	    tabHost.setCurrentTab(0);
	            
/*Set the tab selector */
	    TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
	    // Child indexes 0 to 3 follow the order in which the tabs were added above.
	    View tabView = tabWidget.getChildTabViewAt(0);
	    
	    // Padding is cleared so the selector drawable fills the whole tab.
	    tabView.setPadding(0, 0, 0, 0);	    
	    d=getResources().getDrawable(R.drawable.tabselector_1);
	    tabView.setBackgroundDrawable(d);
	    
	    tabView = tabWidget.getChildTabViewAt(1);
	    tabView.setPadding(0, 0, 0, 0);
	    
	    d=getResources().getDrawable(R.drawable.tabselector_2);
	    tabView.setBackgroundDrawable(d);	
	    
	    tabView = tabWidget.getChildTabViewAt(2);
	    tabView.setPadding(0, 0, 0, 0);
	    
	    d=getResources().getDrawable(R.drawable.tabselector_3);
	    tabView.setBackgroundDrawable(d);
	    
	    tabView = tabWidget.getChildTabViewAt(3);
	    tabView.setPadding(0, 0, 0, 0);
	    
	    d=getResources().getDrawable(R.drawable.tabselector_4);
	    tabView.setBackgroundDrawable(d);
  } 

}
