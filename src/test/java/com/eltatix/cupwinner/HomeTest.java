/*
 * Checks the Home tab: its category labels follow the device language with English as the
 * fallback, its row of random videos plays on a tap, a category title toggles between its name row
 * and its grid, and a name from either opens VideoGridview with that name's label and tag.
 */
package com.eltatix.cupwinner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab (MainActivity) and the results of its names (VideoGridview). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/** Title, name row and grid of each category follow the random row in llhot. */
	ViewGroup categories;

	@Before
	public void start() throws Exception {
		Host.up();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Tab 1 is the Home screen, MainActivity.
		main.getTabHost().setCurrentTab(1);
		categories = main.getCurrentActivity().findViewById(R.id.llhot);
	}

	String text(int child) {
		return ((TextView) categories.getChildAt(child)).getText().toString();
	}

	ViewGroup names(int category) {
		// Category k's title sits at child 2 + 3k, the container of its name row at 3 + 3k and its
		// grid at 4 + 3k; for k = 1 the names are in child 6.
		return (ViewGroup) ((ViewGroup) categories.getChildAt(3 + 3 * category)).getChildAt(0);
	}

	@Test
	@Config(qualifiers = "ko")
	public void labelsComeInTheDevicesLanguage() {
		// The ko qualifier switches resources to Korean, so the first two titles and the first
		// name come from the Korean strings.
		assertEquals("스타일", text(2));
		assertEquals("장소", text(5));
		assertEquals("댄스", ((TextView) names(0).getChildAt(0)).getText().toString());
	}

	@Test
	@Config(qualifiers = "fr")
	public void anUnlistedLanguageFallsBackToEnglish() {
		// A language with no strings of its own gets the default English ones.
		assertEquals("Style", text(2));
		assertEquals("Beach", ((TextView) names(1).getChildAt(0)).getText().toString());
	}

	@Test
	public void randomRowPlaysAndATitleSwapsItsNamesForAGrid() throws Exception {
		ViewGroup row = categories.findViewById(R.id.ll);
		// The random row is done when all ten cells are there and the first shows a downloaded
		// picture.
		Host.until(() -> row.getChildCount() == 10 && Host.thumbnail((ImageView) ((FrameLayout) row.getChildAt(0)).getChildAt(0)));
		((FrameLayout) row.getChildAt(0)).getChildAt(0).performClick();
		Intent it = Host.started();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The played video's address starts with the YouTube watch prefix.
		assertEquals(0, it.getDataString().indexOf("http://www.youtube.com/watch?v="));

		View title = categories.getChildAt(2), grid = categories.getChildAt(4);
		assertEquals(View.GONE, grid.getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, names(0).getVisibility());
		title.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, names(0).getVisibility());
	}

	@Test
	public void aNameInTheRowOrTheGridOpensItsResults() throws Exception {
		names(0).getChildAt(0).performClick();
		Intent it = Host.started();
		assertEquals(VideoGridview.class.getName(), it.getComponent().getClassName());
		assertEquals("Dance", it.getStringExtra("ActorLanguage"));
		assertEquals("dance", it.getStringExtra("Actor"));
		assertEquals("http://localhost:8923", it.getStringExtra("Host"));

		categories.getChildAt(2).performClick();
		GridView grid = (GridView) categories.getChildAt(4);
		// The first category's grid holds three names once laid out; position 1 is Music.
		Host.until(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		it = Host.started();
		assertEquals("Music", it.getStringExtra("ActorLanguage"));
		assertEquals("music", it.getStringExtra("Actor"));

		// VideoGridview copies ActorLanguage into its title and Actor into its tag before the
		// shared results screen starts, so the title reads Music.
		VideoGridview results = Robolectric.buildActivity(VideoGridview.class, it).setup().get();
		assertEquals("Music", ((TextView) results.findViewById(R.id.tv_actor)).getText().toString());
		GridView gv = results.findViewById(R.id.gv);
		Host.until(() -> gv.getAdapter() != null && gv.getChildCount() > 0);
		assertEquals(12, gv.getAdapter().getCount());
		assertEquals("Music video in the city 2", ResultsTest.title(gv, 0));
	}
}
