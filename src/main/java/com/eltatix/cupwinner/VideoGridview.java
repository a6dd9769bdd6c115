package com.eltatix.cupwinner;

import android.os.Bundle;

/**
 * The search results for one name of the Home tab: the same screen as VideoGridviewCup, with
 * ActorLanguage as its title and Actor as its tag.
 */
public class VideoGridview extends VideoGridviewCup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		bundle.putString("Cup", bundle.getString("ActorLanguage"));
		bundle.putString("Cuptag", bundle.getString("Actor"));
		getIntent().putExtras(bundle);
		super.onCreate(savedInstanceState);
	}
}
