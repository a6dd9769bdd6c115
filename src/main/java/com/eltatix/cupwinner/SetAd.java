package com.eltatix.cupwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The screens' ad banner and exit dialog. The ad network's SDK is not here: setAdVpon puts a plain
 * stand-in banner, a text that says it is an ad, in place of the network's banner.
 */
public class SetAd {

	public void setAdVpon(ViewGroup adonContainerView, Activity activity) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(0, 8, 0, 8);
		adonContainerView.addView(banner, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * OK finishes the activity, which from a tab finishes Main and so quits; Cancel only closes the
	 * dialog.
	 */
	public AlertDialog.Builder setAlertDialog(final Activity activity) {
		AlertDialog.Builder altDlgBldr = new AlertDialog.Builder(activity);
		altDlgBldr.setMessage("Quit the app?");
		altDlgBldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		altDlgBldr.setNegativeButton("Cancel", null);
		return altDlgBldr;
	}
}
