/*
 * Plays each game twice through the Cup tab's buttons, once right and once wrong, and checks the
 * judgement art, the shown hit rate and the counts kept in shared preferences. The counts carry
 * over between the two rounds because both game instances run in the same application. A last test
 * seeds the counts to see how the rate is turned into a whole percent.
 */
package com.eltatix.cupwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guess game (VideoPreview with an empty Vid) and the compare game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Cup letters in order; a letter's position here is the value passed to the radio group,
	 * twelve letters for twelve buttons.
	 */
	static final String CUPS = "ABCDEFGHIJKL";
	Cup cup;

	@Before
	public void start() throws Exception {
		Host.up();
		cup = (Cup) Robolectric.buildActivity(Main.class).setup().get().getCurrentActivity();
	}

	<T extends Activity> T open(int button, Class<T> game) {
		cup.findViewById(button).performClick();
		// The intent the Cup screen started is turned into a running activity here, since
		// Robolectric only records started activities.
		return Robolectric.buildActivity(game, Host.started()).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks a radio button, presses Enter and tells whether the right art came up. */
	static boolean answer(Activity game, int group, int choice) {
		((RadioGroup) game.findViewById(group)).check(choice);
		game.findViewById(R.id.enter_btn).performClick();
		ImageView yesorno = game.findViewById(R.id.yesorno);
		// Exactly one of the two answer drawables must show, so an Enter that shows neither or
		// both fails here.
		assertTrue(Host.shows(yesorno.getDrawable(), R.drawable.guess_no) != Host.shows(yesorno.getDrawable(), R.drawable.guess_yes));
		return Host.shows(yesorno.getDrawable(), R.drawable.guess_yes);
	}

	@Test
	public void guessGameJudgesAndKeepsTheHitRate() throws Exception {
		VideoPreview game = open(R.id.fl_guess, VideoPreview.class);
		Host.until(() -> Host.thumbnail(game.findViewById(R.id.iv2)));
		assertTrue(text(game, R.id.tvtitle2).length() > 0);
		assertEquals(12, ((RadioGroup) game.findViewById(R.id.radiogroup)).getChildCount());
		assertEquals("0%", text(game, R.id.rate_view));
		// The answer view already holds the correct letter, so its position picks the radio button
		// to check.
		int right = CUPS.indexOf(text(game, R.id.answer_view));

		assertTrue(answer(game, R.id.radiogroup, right));
		assertEquals(View.VISIBLE, game.findViewById(R.id.answer_ll).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.guess_view).getVisibility());
		// One right out of one gives 100%.
		assertEquals("100%", text(game, R.id.rate_view));

		game.findViewById(R.id.next_btn).performClick();
		assertTrue(game.isFinishing());
		Intent next = Host.started();
		assertEquals("", next.getStringExtra("Vid"));
		VideoPreview again = Robolectric.buildActivity(VideoPreview.class, next).setup().get();
		// The following letter is always a wrong choice; L at position 11 wraps to A at 0 through
		// the modulo.
		int wrong = (CUPS.indexOf(text(again, R.id.answer_view)) + 1) % 12;
		assertFalse(answer(again, R.id.radiogroup, wrong));
		// One right out of two gives 50%, so the rate is counted over both rounds.
		assertEquals("50%", text(again, R.id.rate_view));
		SharedPreferences data = cup.getSharedPreferences("DATA", Context.MODE_PRIVATE);
		assertEquals(1, data.getInt("correct", 0));
		assertEquals(2, data.getInt("total_guess", 0));
	}

	@Test
	public void compareGameJudgesTheBiggerAndKeepsTheHitRate() throws Exception {
		GameCompare game = open(R.id.fl_compare, GameCompare.class);
		Host.until(() -> Host.thumbnail(game.findViewById(R.id.iv_gc1)) && Host.thumbnail(game.findViewById(R.id.iv_gc2)));
		assertTrue(text(game, R.id.tvtitle_gc1).length() > 0 && text(game, R.id.tvtitle_gc2).length() > 0);
		int first = CUPS.indexOf(text(game, R.id.answer_view_0)), second = CUPS.indexOf(text(game, R.id.answer_view_1));
		assertTrue(first != second);

		// A later letter is a bigger cup, so 0 picks the first video when its letter comes after
		// the second's, and 1 picks the second otherwise.
		assertTrue(answer(game, R.id.radiogroup_gc, first > second ? 0 : 1));
		assertEquals(View.VISIBLE, game.findViewById(R.id.answergc_ll).getVisibility());
		assertEquals("100%", text(game, R.id.rategc_view));
		game.findViewById(R.id.iv_gc1).performClick();
		// A tapped picture opens the video in a viewer through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, Host.started().getAction());

		game.findViewById(R.id.next_btn).performClick();
		assertTrue(game.isFinishing());
		GameCompare again = Robolectric.buildActivity(GameCompare.class, Host.started()).setup().get();
		first = CUPS.indexOf(text(again, R.id.answer_view_0));
		second = CUPS.indexOf(text(again, R.id.answer_view_1));
		// Picking the video other than the bigger one gives a wrong answer.
		assertFalse(answer(again, R.id.radiogroup_gc, first > second ? 1 : 0));
		assertEquals("50%", text(again, R.id.rategc_view));
		SharedPreferences data = cup.getSharedPreferences("compare_DATA", Context.MODE_PRIVATE);
		assertEquals(1, data.getInt("compare_correct", 0));
		assertEquals(2, data.getInt("compare_total_guess", 0));
	}

	@Test
	public void hitRatesStartAsWholePercentsOfTheStoredCounts() {
		cup.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putInt("correct", 2).putInt("total_guess", 3).commit();
		cup.getSharedPreferences("compare_DATA", Context.MODE_PRIVATE).edit()
				.putInt("compare_correct", 1).putInt("compare_total_guess", 3).commit();
		// Whole percents are cut, not rounded: 2 of 3 is 66.7 and shows as 66%, and 1 of 3 shows
		// as 33%.
		assertEquals("66%", text(open(R.id.fl_guess, VideoPreview.class), R.id.rate_view));
		assertEquals("33%", text(open(R.id.fl_compare, GameCompare.class), R.id.rategc_view));
	}
}
