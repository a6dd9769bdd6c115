/*
 * Checks the Cup tab, which Main opens first: its grid lists twelve cups with their downloaded art
 * and labels, both a cell's picture and its label open that cup's results, and two buttons open
 * the guess and compare games.
 */
package com.eltatix.cupwinner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CupTest {
	Cup cup;

	@Before
	public void start() throws Exception {
		Host.up();
		// Right after setup Main's current activity is tab 0, the Cup screen.
		cup = (Cup) Robolectric.buildActivity(Main.class).setup().get().getCurrentActivity();
	}

	@Test
	public void gridShowsEachCupAndOpensItsResults() throws Exception {
		GridView gv = cup.findViewById(R.id.gv_cup);
		// A thumbnail in the second cell means the cup list and at least two image downloads have
		// arrived.
		Host.until(() -> gv.getChildCount() > 1 && Host.thumbnail(gv.getChildAt(1).findViewById(R.id.iv_cup)));
		assertEquals(12, gv.getAdapter().getCount());
		assertEquals(View.GONE, cup.findViewById(R.id.pbup).getVisibility());
		assertEquals("B cup", ((TextView) gv.getChildAt(1).findViewById(R.id.tv_cup)).getText().toString());

		gv.getChildAt(0).findViewById(R.id.iv_cup).performClick();
		Intent it = Host.started();
		assertEquals(VideoGridviewCup.class.getName(), it.getComponent().getClassName());
		assertEquals("A cup", it.getStringExtra("Cup"));
		assertEquals("cupA", it.getStringExtra("Cuptag"));
		// The server address is handed on in the Host extra, so the results screen fetches from
		// the same local VideoServer.
		assertEquals("http://localhost:8923", it.getStringExtra("Host"));

		gv.getChildAt(1).findViewById(R.id.tv_cup).performClick();
		assertEquals("cupB", Host.started().getStringExtra("Cuptag"));
	}

	@Test
	public void buttonsOpenTheGuessAndCompareGames() {
		cup.findViewById(R.id.fl_guess).performClick();
		Intent it = Host.started();
		assertEquals(VideoPreview.class.getName(), it.getComponent().getClassName());
		assertEquals("", it.getStringExtra("Vid"));

		cup.findViewById(R.id.fl_compare).performClick();
		assertEquals(GameCompare.class.getName(), Host.started().getComponent().getClassName());
	}
}
