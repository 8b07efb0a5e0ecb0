package com.android.fm;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens FmActivity as the launcher does (with -Dfm.mhz=95.8 as its FM_MHZ extra),
 * lets it load and prints what its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String mhz = System.getProperty("fm.mhz");
		if (mhz != null) {
			intent.putExtra("FM_MHZ", Double.parseDouble(mhz));
		}
		FmActivity activity = FmActivityTest.open(intent);
		System.out.println("Frequency: " + FmActivityTest.shownFrequency(activity) + " MHz");
		System.out.println("Stations saved: " + activity.mCh.size());
		for (int i = 0; i < activity.mCh.size(); i++) {
			int fre = activity.mCh.get(i).getCh_fre();
			System.out.println("Station " + (i + 1) + ": " + (fre == 0 ? "-" : fre / 100d + " MHz"));
		}
	}
}
