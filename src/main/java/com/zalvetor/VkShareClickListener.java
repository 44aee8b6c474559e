/*
 * Shares a fixed text with the store link through a chooser aimed at the VK app. First it hides
 * the ask layout, flags the click, recolours msgButton and shows a toast; afterwards it logs the
 * click and saves a flag.
 */
package com.zalvetor;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class VkShareClickListener  implements OnClickListener {

	final CalcActivity activity;

	VkShareClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.setAskLayoutVisible(false);
			this.activity.clicked = true;
			this.activity.msgButton.setBackgroundColor(Color.parseColor("#FF4444"));
			Toast.makeText(this.activity.context, R.string.WRITE_SOMETHING_NICE,
					Toast.LENGTH_LONG).show();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					"Лучший калькулятор для андроид https://play.google.com/store/apps/details?id=com.zalvetor #zalvetor");
			// Setting the package limits the chooser to that app's share targets.
			sendIntent.setPackage("com.vkontakte.android");
			this.activity.startActivity(Intent.createChooser(sendIntent, "Share!"));
			this.activity.logEvent("Got Click", "VK Share");
		} catch (Exception e) {
			return;
		}

		// Not reached when any step above threw, so the flag marks only a started share.
		this.activity.prefs.edit()
		.putBoolean("share on vk", true).commit();
	}

}
