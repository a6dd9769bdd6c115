/*
 * Checks a cup's results screen and the favorites built on it: two grids ordered by views and by
 * creation time, a star per cell that writes favorite.db, a Favorite tab that lists starred videos
 * and opens them in the preview, and how the screen copes with a reply split inside a character or
 * one that is not JSON. The two cupA helpers reach the screen either through the Cup tab or with a
 * chosen server.
 */
package com.eltatix.cupwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.AbstractCursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

/** The results of one tag (VideoGridviewCup), its favorite star and the Favorite tab. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	/**
	 * The vid and title that the local server's data ranks first by views.
	 */
	static final String MOST_VIEWED = "NCFbaEPFjbD", MOST_VIEWED_TITLE = "Music video in the city 2";
	/**
	 * The full watch address, with its feature parameter, that a tap on this video's cell or
	 * picture opens.
	 */
	static final String WATCH = "http://www.youtube.com/watch?v=" + MOST_VIEWED + "&feature=youtube_gdata";
	Main main;

	@Before
	public void start() throws Exception {
		Host.up();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Cup A's results, opened as a tap on the Cup tab's first cell opens them. */
	VideoGridviewCup cupA() throws Exception {
		GridView cups = main.getCurrentActivity().findViewById(R.id.gv_cup);
		// The cups come from the server, so the test waits for a cell before clicking.
		Host.until(() -> cups.getChildCount() > 0);
		cups.getChildAt(0).findViewById(R.id.iv_cup).performClick();
		VideoGridviewCup results = Robolectric.buildActivity(VideoGridviewCup.class, Host.started()).setup().get();
		GridView gv = results.findViewById(R.id.gv), gvTime = results.findViewById(R.id.gv_time);
		// Three view-ordered cells and an adapter on the time grid mean both lists have arrived.
		Host.until(() -> gv.getChildCount() == 3 && gvTime.getAdapter() != null);
		return results;
	}

	static String title(GridView gv, int position) {
		return ((TextView) gv.getChildAt(position).findViewById(R.id.tv_va)).getText().toString();
	}

	@Test
	public void buttonsSwitchTheTwoOrdersAndACellPlays() throws Exception {
		VideoGridviewCup results = cupA();
		GridView gv = results.findViewById(R.id.gv), gvTime = results.findViewById(R.id.gv_time);
		assertEquals("A cup", ((TextView) results.findViewById(R.id.tv_actor)).getText().toString());
		assertEquals(View.GONE, results.findViewById(R.id.pb_vg).getVisibility());
		assertEquals(MOST_VIEWED_TITLE, title(gv, 0));
		assertEquals("Dance on the beach 1", title(gv, 1));
		Host.until(() -> Host.thumbnail(gv.getChildAt(0).findViewById(R.id.iv_va)));

		// The time button hides the view-ordered grid and shows the time-ordered one; the view
		// button swaps them back.
		results.findViewById(R.id.b_createtime).performClick();
		assertEquals(View.GONE, gv.getVisibility());
		assertEquals(View.VISIBLE, gvTime.getVisibility());
		Host.until(() -> gvTime.getChildCount() == 3);
		// In creation-time order a different video comes second.
		assertEquals("Workout in the studio 3", title(gvTime, 1));
		results.findViewById(R.id.b_viewcount).performClick();
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals(View.GONE, gvTime.getVisibility());

		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Intent it = Host.started();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(WATCH, it.getDataString());

		// Each cell looked its star up in favorite.db; none of those cursors is left open.
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement frame : open.getStackTrace())
				assertFalse("a cursor left open", frame.getClassName().equals(AbstractCursor.class.getName()));
	}

	/** Stars the most viewed video of cup A and opens the Favorite tab. */
	GridView starAndOpenFavorites(VideoGridviewCup results) throws Exception {
		// Cell 0 of the view-ordered grid is MOST_VIEWED, so its star is the one checked and
		// clicked.
		View star = ((GridView) results.findViewById(R.id.gv)).getChildAt(0).findViewById(R.id.quicklike_va);
		assertFalse(star.isSelected());
		star.performClick();
		assertTrue(star.isSelected());
		// The star writes one row for the vid at once.
		assertEquals(1, Host.favorites(MOST_VIEWED));
		main.getTabHost().setCurrentTab(3);
		GridView favorites = main.getCurrentActivity().findViewById(R.id.gv_favorite);
		// The Favorite tab's grid has one cell once its list is read.
		Host.until(() -> favorites.getChildCount() == 1);
		return favorites;
	}

	@Test
	public void starSavesAFavoriteThatTheFavoriteTabShowsAndOpens() throws Exception {
		VideoGridviewCup results = cupA();
		GridView favorites = starAndOpenFavorites(results);
		assertEquals(View.VISIBLE, favorites.getVisibility());
		assertEquals(MOST_VIEWED_TITLE, ((TextView) favorites.getChildAt(0).findViewById(R.id.tv_va)).getText().toString());
		Host.until(() -> Host.thumbnail(favorites.getChildAt(0).findViewById(R.id.iv_va)));
		favorites.performItemClick(favorites.getChildAt(0), 0, 0);
		Intent it = Host.started();
		assertEquals(VideoPreview.class.getName(), it.getComponent().getClassName());
		assertEquals(MOST_VIEWED, it.getStringExtra("Vid"));
		assertEquals(MOST_VIEWED_TITLE, it.getStringExtra("Title"));

		View star = ((GridView) results.findViewById(R.id.gv)).getChildAt(0).findViewById(R.id.quicklike_va);
		star.performClick();
		assertFalse(star.isSelected());
		assertEquals(0, Host.favorites(MOST_VIEWED));
		main.getTabHost().setCurrentTab(0);
		// Leaving the tab and coming back makes it read favorite.db again; with no rows left the
		// grid is hidden.
		main.getTabHost().setCurrentTab(3);
		assertEquals(View.GONE, favorites.getVisibility());
	}

	@Test
	public void aFavoriteOpensInThePreviewWithItsLike() throws Exception {
		GridView favorites = starAndOpenFavorites(cupA());
		favorites.performItemClick(favorites.getChildAt(0), 0, 0);
		VideoPreview preview = Robolectric.buildActivity(VideoPreview.class, Host.started()).setup().get();
		Host.until(() -> Host.thumbnail(preview.findViewById(R.id.iv2)));
		assertEquals(MOST_VIEWED_TITLE, ((TextView) preview.findViewById(R.id.tvtitle2)).getText().toString());
		// A non-empty Vid turns the preview into a plain viewer, with no guess buttons and no hit
		// rate.
		assertEquals(View.GONE, preview.findViewById(R.id.guess_view).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.rate_layout).getVisibility());

		View like = preview.findViewById(R.id.like_2);
		// The like starts selected because the vid is already in favorite.db; each click toggles
		// both the like and the row.
		assertTrue(like.isSelected());
		like.performClick();
		assertFalse(like.isSelected());
		assertEquals(0, Host.favorites(MOST_VIEWED));
		like.performClick();
		assertEquals(1, Host.favorites(MOST_VIEWED));

		preview.findViewById(R.id.iv2).performClick();
		assertEquals(WATCH, Host.started().getDataString());
	}

	/** Cup A's results from the server at host. */
	VideoGridviewCup cupA(String host) {
		// Building the intent directly skips the Cup tab and points the screen at any server
		// through the Host extra.
		Intent it = new Intent(main, VideoGridviewCup.class);
		it.putExtra("Cup", "A cup");
		it.putExtra("Cuptag", "cupA");
		it.putExtra("Host", host);
		return Robolectric.buildActivity(VideoGridviewCup.class, it).setup().get();
	}

	@Test
	public void aTitleWhoseBytesComeInTwoReadsKeepsItsCharacters() throws Exception {
		byte[] body = ("[{\"vid\":\"" + MOST_VIEWED + "\",\"title\":\"罩杯\"}]").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Chunked: the flush ends a chunk, and so the app's first read, inside the three bytes of 罩.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// The 31 ASCII bytes before the title's first character, plus one of that
				// character's three bytes, make 32.
				out.write(body, 0, 32);
				out.flush();
				out.write(body, 32, body.length - 32);
			}
		});
		server.start();
		try {
			GridView gv = cupA("http://localhost:" + server.getAddress().getPort()).findViewById(R.id.gv);
			Host.until(() -> gv.getChildCount() == 1);
			// The two characters must come back whole although their bytes arrived in two reads.
			assertEquals("罩杯", title(gv, 0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anAnswerThatIsNotJsonLeavesTheSpinnerAndNoGrid() throws Exception {
		// The /none path does not answer with a JSON list, so both fetches fail to parse.
		VideoGridviewCup results = cupA("http://localhost:8923/none");
		// Both fetches are done once a task queued after them has run.
		CountDownLatch done = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task at a time in queue order, so the latch opens
		// only after the fetches queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Idling the main looper delivers the fetches' results to the screen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, results.findViewById(R.id.pb_vg).getVisibility());
		assertNull(((GridView) results.findViewById(R.id.gv)).getAdapter());
		assertNull(((GridView) results.findViewById(R.id.gv_time)).getAdapter());
	}
}
