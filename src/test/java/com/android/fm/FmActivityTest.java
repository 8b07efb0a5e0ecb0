package com.android.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.pt2314.NativePT2314;
import com.android.util.DatabaseUtil;
import com.android.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FmActivityTest {

	/** Starts FmActivity as the launcher does and waits until its load task has finished. */
	static FmActivity open(Intent intent) {
		FmActivity activity = Robolectric.buildActivity(FmActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf((android.view.View) activity.findViewById(R.id.fm_left)).getOnClickListener() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("FmActivity did not finish loading");
			}
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		return activity;
	}

	static String shownFrequency(FmActivity activity) {
		return ((TextView) activity.findViewById(R.id.fre_value)).getText().toString();
	}

	/** The app's singletons live as long as its process; each test starts as a new process. */
	@After
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { SharedPreferencesUtil.class, DatabaseUtil.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@Test
	public void opensOnSavedFrequencyAndSwitchesAudioToFm() {
		SharedPreferencesUtil.getIntance(RuntimeEnvironment.getApplication()).setFmInitFre(10170);
		FmActivity activity = open(new Intent());
		assertEquals("101.7", shownFrequency(activity));
		assertEquals(10170, ILocalFm.getFmImpl().getFreqInt());
		assertEquals(NativePT2314.FM_CHAANEL, NativePT2314.getNativePT2314().native_PT2314Get_audio_switch(0));
		assertNotNull(activity.mGallery.getAdapter());
	}

	@Test
	public void opensOnFmMhzExtra() {
		FmActivity activity = open(new Intent().putExtra("FM_MHZ", 95.8));
		assertEquals("95.8", shownFrequency(activity));
		assertEquals(9580, ILocalFm.getFmImpl().getFreqInt());
	}
}
