/*
 * Checks Main's frame: four tabs with their screens and art, the ad banner and the favorites table
 * made at startup, the exit dialog that Back offers on three tabs, and the Shake tab starting the
 * guess game once the accelerometer reads a hard shake.
 */
package com.eltatix.cupwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Main's tabs, the exit dialog and the Shake tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Main main;

	@Before
	public void start() throws Exception {
		Host.up();
	}

	@Test
	public void opensFourTabsWithTheirArtTheAdAndTheFavoritesTable() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		int[] art = {R.drawable.tab_cup, R.drawable.tab_search, R.drawable.tab_shake, R.drawable.tab_favorite};
		int[] selected = {R.drawable.tab_cup_click, R.drawable.tab_search_click, R.drawable.tab_shake_click,
				R.drawable.tab_favorite_click};
		Class<?>[] screens = {Cup.class, MainActivity.class, Shake.class, Favorite.class};
		for (int i = 0; i < 4; i++) {
			main.getTabHost().setCurrentTab(i);
			assertEquals(screens[i], main.getCurrentActivity().getClass());
			// Only the selected tab shows its click art; every other tab keeps its plain art.
			for (int j = 0; j < 4; j++)
				assertTrue(Host.shows(tabs.getChildTabViewAt(j).getBackground(), i == j ? selected[j] : art[j]));
		}
		// SetAd puts one banner view in the ad container.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_mainactivity)).getChildCount());
		// The query runs on the favorite table, so it passes only once startup has created
		// favorite.db with that table; no row holds this vid.
		assertEquals(0, Host.favorites("none"));
	}

	@Test
	public void backOnCupHomeAndFavoriteOffersTheExitDialogWhoseOkQuits() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Tab 2, Shake, is left out. Order matters: Cancel on tabs 0 and 1 keeps Main alive for
		// the next tab, and OK comes last, on tab 3, because it finishes.
		for (int tab : new int[] {0, 1, 3}) {
			main.getTabHost().setCurrentTab(tab);
			shadowOf(Looper.getMainLooper()).idle();
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue("tab " + tab, dialog.isShowing());
			dialog.getButton(tab == 3 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			// Finishing a tab's activity finishes Main, which Robolectric's shadow of finish() leaves out.
			assertEquals(tab == 3, main.getCurrentActivity().isFinishing());
		}
	}

	@Test
	public void shakingTheShakeTabOpensTheGuessGame() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must exist before Main is built, since Shake registers the default
		// accelerometer when it resumes.
		shadowOf(sensors).addSensor(accelerometer);
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Selecting tab 2 resumes Shake, which starts listening.
		main.getTabHost().setCurrentTab(2);

		// This reading has a length of about 9.85, under twice gravity (about 19.6), so nothing
		// starts.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 1}).build());
		assertNull(Host.started());
		// Here 18² + 9.8² + 12² is 564.04, a length of about 23.7, over the threshold, so the
		// guess game opens.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {18, 9.8f, 12}).build());
		Intent it = Host.started();
		assertEquals(VideoPreview.class.getName(), it.getComponent().getClassName());
		assertEquals("", it.getStringExtra("Vid"));
		assertEquals("", it.getStringExtra("Title"));
	}
}
