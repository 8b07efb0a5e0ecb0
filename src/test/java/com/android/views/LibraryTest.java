/*
 * Checks the small library classes on their own, under Robolectric: the station list adapter, the
 * device path lookup, the decimal arithmetic helper and the radio ruler's drawing. Each test
 * builds its object directly, with no activity, and asserts on returned values or, for the ruler,
 * on the canvas shadow's record of drawing calls.
 */
package com.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.fm.FmAdapter;
import com.android.fm.R;
import com.cyratra.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void fmAdapterFillsRowsFromStationMaps() {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, Object> station = new HashMap<>();
		station.put(FmAdapter.KEY_FM_INDEX, 3);
		station.put(FmAdapter.KEY_FM_MHZ, "95.8");
		station.put(FmAdapter.KEY_FM_NAME, "News");
		FmAdapter adapter = new FmAdapter(context, List.of(station));
		// A LinearLayout is passed as the parent for inflation; later calls can pass null because
		// a given row is used as it is.
		View row = adapter.getView(0, null, new LinearLayout(context));
		assertEquals("3", ((TextView) row.findViewById(R.id.index)).getText().toString());
		assertEquals("95.8", ((TextView) row.findViewById(R.id.frep)).getText().toString());
		assertEquals("News", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// A row passed back as convertView is returned as it is, not inflated again.
		assertEquals(row, adapter.getView(0, row, null));
	}

	@Test
	public void configLooksUpThePathsOfItsDevice() {
		assertEquals(Config.SDPATH_300, Config.getTFPath());
		assertEquals(Config.USBPATH_300, Config.getUSBPath());
		assertEquals("/dev/ttyAMA2", Config.getBTPath());
		assertEquals("/dev/ttyAMA1", Config.getRs485Path());
	}

	@Test
	public void arithmeticRoundsDecimalsExactly() {
		// Each result must equal the decimal answer exactly, with zero tolerance: 87.5 plus 0.1
		// gives 87.6.
		assertEquals(87.6f, Arithmetic.add(87.5f, 0.1f), 0);
		assertEquals(0.1f, Arithmetic.sub(87.6f, 87.5f), 0);
		assertEquals(8750f, Arithmetic.mul(87.5f, 100f), 0);
		// The third argument of div is the number of decimals kept: 2 divided by 3 at 2 places
		// gives 0.67.
		assertEquals(0.67f, Arithmetic.div(2f, 3f, 2), 0);
		assertEquals(2.35f, Arithmetic.round(2.345f, 2), 0);
		// A negative scale still gives a result: here 1 for 2 divided by 3, the quotient rounded
		// to a whole number.
		assertEquals(1f, Arithmetic.div(2f, 3f, -1), 0);
		assertThrows(ArithmeticException.class, () -> Arithmetic.div(1f, 0f, 2));
	}

	@Test
	public void radioRulerDrawsItsScaleLabelsAndPointer() {
		RadioRuler ruler = new RadioRuler(RuntimeEnvironment.getApplication());
		Canvas canvas = new Canvas();
		ruler.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// The canvas shadow describes each bitmap it drew with its resource name and position;
		// with no size set, the ruler is drawn at (700,16) and the pointer at (400,30).
		assertTrue(drawn, drawn.contains("drawable/radio_ruler at (700,16)"));
		assertTrue(drawn, drawn.contains("drawable/radio_point at (400,30)"));
		assertEquals("87.5", shadowOf(canvas).getDrawnTextEvent(0).text);
		// Labels step by 1.0 MHz from 87.5, as label 3 reads 90.5. The last of the 35 labels reads
		// 83.5.
		assertEquals("90.5", shadowOf(canvas).getDrawnTextEvent(3).text);
		assertEquals("83.5", shadowOf(canvas).getDrawnTextEvent(34).text);
		assertEquals(35, shadowOf(canvas).getTextHistoryCount());
	}
}
