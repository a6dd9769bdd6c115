package com.eltatix.cupwinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * The Shake tab. While it is in front, a shake of the device opens the guess game, as Cup's guess
 * button does.
 */
public class Shake extends Activity implements SensorEventListener {
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// A device at rest reads one g; a shake reads well over two.
		if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
			// One shake sends many readings: listen again only when this tab is back in front.
			sensorManager.unregisterListener(this);
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Vid", "");
			bundle.putString("Title", "");
			it.putExtras(bundle);
			it.setClass(Shake.this, VideoPreview.class);
			startActivity(it);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
