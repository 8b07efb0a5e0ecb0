/*
 * Drives FmActivity, Settings and the voice broadcast under Robolectric and checks what the
 * screen, the tuner handle from ILocalFm, the audio manager, the toasts, the database and the sent
 * broadcasts show after each user action. Each test opens the radio with start or open, which
 * return only once loading has ended. It then acts through clicks, keys, touch events or
 * broadcasts, running the main looper after each so that posted work is done before the asserts.
 * Seeks and scans run on worker threads, so tests wait for them with waitIdle or waitUntil.
 * Frequencies are ints in hundredths of a megahertz: 10170 is the 101.7 shown.
 */
package com.android.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.pt2314.NativePT2314;
import com.android.receiver.VoiceReceiver;
import com.android.util.DatabaseUtil;
import com.android.util.FmInfo;
import com.android.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FmActivityTest {

	/** Starts FmActivity as the launcher does and waits until its load task has finished. */
	static ActivityController<FmActivity> start(Intent intent) {
		// setup() takes the activity through create, start and resume, but the load work can still
		// be running when it returns.
		ActivityController<FmActivity> controller = Robolectric.buildActivity(FmActivity.class, intent).setup();
		View left = controller.get().findViewById(R.id.fm_left);
		// The left step button gets its click listener only when loading has ended, so a listener
		// being present is the signal that the activity is ready.
		waitUntil(() -> shadowOf(left).getOnClickListener() != null);
		return controller;
	}

	static FmActivity open(Intent intent) {
		return start(intent).get();
	}

	/** Lets the UI thread run the messages of the app's worker threads until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		// The 40 second deadline covers the slowest scan; a condition that never holds fails the
		// test instead of hanging it.
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			// Runs every message that worker threads have posted to the main looper so far, so
			// their results reach the views before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep gives the worker threads time to post more messages before the
				// next idle.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String shownFrequency(FmActivity activity) {
		return ((TextView) activity.findViewById(R.id.fre_value)).getText().toString();
	}

	static void click(FmActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click runs any work the click posted, so callers can assert at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void key(FmActivity activity, int keyCode) {
		// Calls onKeyDown directly, so the key goes to the activity's own handling and not through
		// view focus.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a seek or scan has ended: its buttons are enabled again. */
	static void waitIdle(FmActivity activity) {
		// A seek or scan disables these three buttons while it runs, so all three being enabled
		// means it has ended.
		waitUntil(() -> activity.findViewById(R.id.fm_next).isEnabled() && activity.findViewById(R.id.fm_pre).isEnabled()
				&& activity.fm_serch.isEnabled());
	}

	static List<Integer> stations(FmActivity activity) {
		List<Integer> list = new ArrayList<>();
		// Reads the activity's station list directly, so asserts see it in the order the activity
		// keeps it.
		for (FmInfo info : activity.mCh) {
			list.add(info.getCh_fre());
		}
		return list;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance(app());
	}

	static int tuner() {
		// Asks the tuner itself rather than the screen; the tests expect 0 once the radio is
		// closed.
		return ILocalFm.getFmImpl().getFreqInt();
	}

	static boolean broadcast(String action) {
		// Looks at every broadcast the app has sent since the test began, so a true result can
		// come from any earlier step of the same test.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	/**
	 * The app's singletons and its tuner handle live as long as its process; each test starts as
	 * a new process.
	 */
	@After
	public void newProcess() throws Exception {
		// Any field whose type is its own class is treated as the static singleton and set to
		// null, so the next getInstance or getDatabaseUtil builds a new one.
		for (Class<?> c : new Class<?>[] { SharedPreferencesUtil.class, DatabaseUtil.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Terminating the handle and fetching a new one gives the next test an unused tuner; the
		// back test also calls this method mid-test to mimic a restart while saved preferences and
		// database rows remain.
		ILocalFm.getFmImpl().terminate();
		ILocalFm.reGetFmImpl();
	}

	@Test
	public void opensOnSavedFrequencyAndSwitchesAudioToFm() {
		prefs().setFmInitFre(10170);
		FmActivity activity = open(new Intent());
		assertEquals("101.7", shownFrequency(activity));
		assertEquals(10170, tuner());
		// The audio switch must read FM_CHANNEL once the radio has opened.
		assertEquals(NativePT2314.FM_CHANNEL, NativePT2314.getNativePT2314().native_PT2314Get_audio_switch(0));
		assertNotNull(activity.mGallery.getAdapter());
	}

	@Test
	public void opensOnFmMhzExtraAndRaisesTheVolumeToMaxVolume() throws Exception {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// The music volume starts at 9, above the max_volume extra of 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		FmActivity activity = open(new Intent().putExtra("FM_MHZ", 95.8).putExtra("max_volume", 4));
		assertEquals("95.8", shownFrequency(activity));
		assertEquals(9580, tuner());
		waitUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4);
		// Checking again after half a second shows that the volume stays at 4 and is not reset by
		// later work.
		Thread.sleep(500);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void stepsByButtonsAndDpadAndWrapsAtBandEdges() {
		prefs().setFmInitFre(10170);
		FmActivity activity = open(new Intent());
		// One step is 0.1 MHz, 10 units: 101.7 becomes 101.8 and the D-pad left key takes it back
		// to 10170.
		click(activity, R.id.fm_right);
		assertEquals("101.8", shownFrequency(activity));
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(10170, tuner());

		// Tuning straight to the band top sets up the wrap: a step up from 108.0 gives 87.5, a
		// step down from 87.5 gives 108.0, and the D-pad right key wraps up again to 8750.
		ILocalFm.getFmImpl().setFreq(10800);
		click(activity, R.id.fm_right);
		assertEquals("87.5", shownFrequency(activity));
		click(activity, R.id.fm_left);
		assertEquals("108.0", shownFrequency(activity));
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(8750, tuner());
	}

	@Test
	public void draggingTheRulerTunesWhenTheFingerLifts() {
		// The Japan area is used here so that 78.0 sits where the ruler's geometry in the comment
		// below holds.
		prefs().setFmArea(SharedPreferencesUtil.AREA_JAPAN);
		prefs().setFmInitFre(7800);
		FmActivity activity = open(new Intent());
		View ruler = activity.staff_linear;
		// A tap without a drag keeps the frequency.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
		assertEquals(7800, tuner());
		// 78.0 MHz puts the ruler at x 200, so moving the finger 190 px to the right gives 76.1.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 390, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// 190 px to the right lowered the shown value by 1.9 MHz, so the ruler maps 10 px to 0.1
		// MHz and rightward moves lower the frequency. The tuner still reads 7800 because a move
		// only updates the display.
		assertEquals("76.1", shownFrequency(activity));
		assertEquals(7800, tuner());
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 390, 10, 0));
		// Lifting the finger is what tunes the value shown during the drag.
		assertEquals(7610, tuner());

		// A move past the band's lower edge is ignored.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 390, 10, 0));
		// A further 210 px from 76.1 would give 74.0, which this test treats as past the lower
		// edge, so the tuner keeps 7610.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600, 10, 0));
		assertEquals(7610, tuner());
	}

	@Test
	public void quickSeekFindsTheNextAndPreviousStation() {
		prefs().setFmInitFre(9000);
		FmActivity activity = open(new Intent());
		// From 90.0, the seeks in this environment find 95.8 upward and 89.8 downward; these are
		// among the stations the quick scan test lists.
		click(activity, R.id.fm_next);
		waitIdle(activity);
		assertEquals("95.8", shownFrequency(activity));
		click(activity, R.id.fm_pre);
		waitIdle(activity);
		assertEquals("89.8", shownFrequency(activity));
		key(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitIdle(activity);
		// No station below: the seek stops at the band edge and wraps to its top.
		assertEquals(10800, tuner());
		// Seeking up from the band top wraps to 87.5.
		key(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
		waitIdle(activity);
		assertEquals("87.5", shownFrequency(activity));
	}

	@Test
	public void preciseSeekStepsUntilTheSquelchAndStopsOnTheStation() throws Exception {
		// PRECISE mode is set before opening, so the activity reads it when it loads.
		prefs().setFmSerchMode(SharedPreferencesUtil.PRECISE);
		prefs().setFmInitFre(9000);
		FmActivity activity = open(new Intent());
		click(activity, R.id.fm_next);
		waitIdle(activity);
		// The pause after the buttons come back shows that the tuner has stopped on 9580 and is
		// not still stepping.
		Thread.sleep(200);
		assertEquals(9580, tuner());
		assertEquals("95.8", shownFrequency(activity));
		key(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitIdle(activity);
		Thread.sleep(200);
		// A precise seek down from 95.8 must stop on 89.8, the next station below.
		assertEquals(8980, tuner());
	}

	@Test
	public void quickScanReplacesTheAreasStationsAndCanBeCancelled() {
		// One saved station in each area shows that a scan replaces only the entries of the area
		// being scanned.
		DatabaseUtil db = DatabaseUtil.getDatabaseUtil(app());
		db.insert(9000, SharedPreferencesUtil.AREA_CHINA);
		db.insert(7800, SharedPreferencesUtil.AREA_JAPAN);
		FmActivity activity = open(new Intent());
		click(activity, R.id.fm_serch);
		waitIdle(activity);
		// The scan finds four stations in ascending order, tunes the first of them and shows it.
		assertEquals(List.of(8980, 9580, 10170, 10570), stations(activity));
		assertEquals("89.8", shownFrequency(activity));
		assertEquals(8980, tuner());
		// The query with argument 2 must still find exactly one row after the scan.
		assertEquals(1, db.getSelect(2).getCount());

		click(activity, R.id.fm_serch);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(dialog::isShowing);
		// The positive button of the dialog shown during the second scan stops that scan, so fewer
		// than the four stations are stored.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle(activity);
		assertTrue(stations(activity).size() < 4);
	}

	@Test
	public void preciseScanStoresEachStationOfTheBandAndTunesTheFirst() {
		prefs().setFmSerchMode(SharedPreferencesUtil.PRECISE);
		prefs().setFmArea(SharedPreferencesUtil.AREA_JAPAN);
		FmActivity activity = open(new Intent());
		click(activity, R.id.fm_serch);
		// The search button is waited for on its own first, before the other two buttons are
		// checked.
		waitUntil(() -> activity.fm_serch.isEnabled());
		waitIdle(activity);
		// With the Japan area the precise scan keeps 78.0 and 89.8 and tunes the lower one.
		assertEquals(List.of(7800, 8980), stations(activity));
		assertEquals("78.0", shownFrequency(activity));
		assertEquals(7800, tuner());
	}

	@Test
	public void savesIntoTheCentredSlotTunesATappedSlotAndDeletesALongPressedOne() {
		prefs().setFmInitFre(10170);
		FmActivity activity = open(new Intent());
		// Saving goes into the centred gallery slot, so the test waits until the gallery reports
		// slot 0 as centred.
		waitUntil(() -> activity.ch_position == 0);
		click(activity, R.id.fm_save_ch);
		assertEquals(List.of(10170), stations(activity));
		assertEquals(1, DatabaseUtil.getDatabaseUtil(app()).getAll().getCount());

		click(activity, R.id.fm_right);
		// Position 15 maps to slot 0, so tapping it tunes the saved 101.7 back from the 101.8 the
		// right step gave.
		activity.mGallery.performItemClick(null, 15, 15);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("101.7", shownFrequency(activity));
		assertEquals(10170, tuner());

		// Slot 1 is empty; then position 0, left of the start, is slot 0 again.
		activity.mGallery.getOnItemLongClickListener().onItemLongClick(activity.mGallery, null, 16, 16);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(List.of(10170), stations(activity));
		activity.mGallery.getOnItemLongClickListener().onItemLongClick(activity.mGallery, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting slot 0 empties both the in-memory list and the database.
		assertTrue(activity.mCh.isEmpty());
		assertEquals(0, DatabaseUtil.getDatabaseUtil(app()).getAll().getCount());

		// A closed database opens again on the next use.
		DatabaseUtil.getDatabaseUtil(app()).close();
		DatabaseUtil.getDatabaseUtil(app()).insert(9580, SharedPreferencesUtil.AREA_CHINA);
		assertEquals(1, DatabaseUtil.getDatabaseUtil(app()).getAll().getCount());
	}

	@Test
	public void remoteDigitsPickAStationByNumber() {
		DatabaseUtil db = DatabaseUtil.getDatabaseUtil(app());
		for (int fre : new int[] { 8980, 9580, 10170 }) {
			db.insert(fre, SharedPreferencesUtil.AREA_CHINA);
		}
		FmActivity activity = open(new Intent());
		key(activity, KeyEvent.KEYCODE_2);
		// A single digit does not tune at once, because a second digit may follow; the tuner still
		// reads the default 8750.
		assertEquals(8750, tuner());
		// After the wait without a second digit, station 2, 95.8, is tuned.
		waitUntil(() -> tuner() == 9580);
		assertEquals("95.8", shownFrequency(activity));
		key(activity, KeyEvent.KEYCODE_0);
		key(activity, KeyEvent.KEYCODE_3);
		// Two digits, 0 and 3, name station 3 at once, with no wait: 101.7.
		assertEquals(10170, tuner());

		String changeOut = app().getString(R.string.change_out);
		key(activity, KeyEvent.KEYCODE_0);
		// A lone 0 names no station, so after the wait a change_out toast shows.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(changeOut, ShadowToast.getTextOfLatestToast());
		key(activity, KeyEvent.KEYCODE_1);
		key(activity, KeyEvent.KEYCODE_6);
		// Digits 1 and 6 name station 16 when only three exist: a second toast shows and the tuner
		// stays on 101.7.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(changeOut, ShadowToast.getTextOfLatestToast());
		assertEquals(10170, tuner());
	}

	@Test
	public void settingsSaveAreaModeAndSquelchAndCancelKeepsThem() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((RadioButton) settings.findViewById(R.id.japan)).performClick();
		((RadioButton) settings.findViewById(R.id.precise_serch)).performClick();
		SeekBar valid = settings.findViewById(R.id.fm_settings_valid);
		valid.setProgress(30);
		// The cancel event ends the touch on the bar so that the change made by setProgress is
		// taken.
		valid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		settings.findViewById(R.id.setting_save).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(SharedPreferencesUtil.AREA_JAPAN, prefs().getFmArea());
		assertEquals(SharedPreferencesUtil.PRECISE, prefs().getFmSerchMode());
		// Progress 30 is stored as 70, so the saved squelch is the bar's maximum minus its
		// progress, as the key case below checks.
		assertEquals(70, prefs().getFmValid());

		// A key moves the bar: its value shows and is saved.
		Settings keys = Robolectric.buildActivity(Settings.class).setup().get();
		SeekBar bar = keys.findViewById(R.id.fm_settings_valid);
		// The key is sent to the bar itself, which moves its progress by the bar's own step.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(String.valueOf(bar.getProgress()), ((TextView) keys.findViewById(R.id.valid_value)).getText().toString());
		keys.findViewById(R.id.setting_save).performClick();
		assertEquals(bar.getMax() - bar.getProgress(), prefs().getFmValid());
		assertTrue(prefs().getFmValid() < 70);

		Settings cancelled = Robolectric.buildActivity(Settings.class).setup().get();
		// Settings opens with the saved values checked, so Japan is selected.
		assertTrue(((RadioButton) cancelled.findViewById(R.id.japan)).isChecked());
		((RadioButton) cancelled.findViewById(R.id.china)).performClick();
		// Cancel finishes without saving, so China is not stored.
		cancelled.findViewById(R.id.setting_cancle).performClick();
		assertTrue(cancelled.isFinishing());
		Settings menu = Robolectric.buildActivity(Settings.class).setup().get();
		((RadioButton) menu.findViewById(R.id.quick_serch)).performClick();
		// The menu key finishes Settings too, and the asserts show it does not save quick mode or
		// any other change.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(menu.isFinishing());
		assertEquals(SharedPreferencesUtil.AREA_JAPAN, prefs().getFmArea());
		assertEquals(SharedPreferencesUtil.PRECISE, prefs().getFmSerchMode());
	}

	@Test
	public void settingsOpenFromTheRadioAndTheNextOpenUsesTheirBand() {
		prefs().setFmInitFre(10170);
		ActivityController<FmActivity> controller = start(new Intent());
		FmActivity activity = controller.get();
		click(activity, R.id.fm_set);
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Settings covers the radio, which stays on.
		controller.pause().stop();
		assertEquals(10170, tuner());
		assertFalse(broadcast(FmActivity.WIDGET_CLOSE_FM));
		controller.restart().resume();
		// The menu key on the radio opens Settings just as the settings button does.
		key(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		prefs().setFmArea(SharedPreferencesUtil.AREA_JAPAN);
		FmActivity japan = open(new Intent());
		// With the Japan area saved, the next open shows 90.0 instead of the saved 101.7.
		assertEquals("90.0", shownFrequency(japan));
		assertEquals(9000, tuner());
	}

	@Test
	public void backClosesTheRadioRestoresTheVolumeAndTheNextOpenTunesItsFrequency() throws Exception {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		prefs().setFmInitFre(10170);
		FmActivity activity = open(new Intent());
		// Stepping to 101.8 before closing checks that the frequency in use when the radio closes
		// is the one saved for the next open.
		click(activity, R.id.fm_right);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(broadcast(FmActivity.WIDGET_CLOSE_FM));
		assertTrue(broadcast(FmActivity.WIDGET_NOT_OPTION_VOICE_CLOSE_FM));
		// Closing puts the music volume back to the 9 it had before the radio opened, and the
		// tuner reads 0.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, tuner());

		// The restart clears the singletons and the tuner handle, but the saved preferences
		// remain.
		newProcess();
		assertEquals("101.8", shownFrequency(open(new Intent())));
		assertEquals(10180, tuner());
	}

	@Test
	public void homeKeyClosesTheRadioButRecentAppsDoesNot() {
		open(new Intent());
		Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The same intent is sent twice; putExtra replaces its reason each time. The recent apps
		// reason keeps the radio on the default 8750.
		app().sendBroadcast(closeDialogs.putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8750, tuner());
		app().sendBroadcast(closeDialogs.putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		// The home key reason closes the radio.
		assertEquals(0, tuner());
		assertTrue(broadcast(FmActivity.WIDGET_CLOSE_FM));
	}

	@Test
	public void closePageBroadcastFinishesAndStoppingClosesTheRadio() {
		ActivityController<FmActivity> controller = start(new Intent());
		app().sendBroadcast(new Intent(FmActivity.WIDGET_CLOSE_FM_PAGE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop();
		// Finishing alone leaves the radio on; stopping the activity is what closes it.
		assertEquals(0, tuner());
		assertTrue(broadcast(FmActivity.WIDGET_CLOSE_FM));
	}

	@Test
	public void tunerThatNeverAnswersShowsTheErrorAndCloses() {
		// Terminating the handle before opening makes the tuner never answer during loading.
		ILocalFm.getFmImpl().terminate();
		open(new Intent());
		assertEquals(app().getString(R.string.fm_error), ShadowToast.getTextOfLatestToast());
		// The looper's clock is moved two seconds forward so that delayed close work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(broadcast(FmActivity.WIDGET_CLOSE_FM));
		assertTrue(broadcast(FmActivity.WIDGET_NOT_OPTION_VOICE_CLOSE_FM));
	}
	/**
	 * Gives the activity manager a single running task whose top activity is the given component,
	 * so the voice receiver can tell whether the radio is in front.
	 */
	static void topActivity(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	@Test
	public void voiceOptionTunesTheOpenRadio() {
		FmActivity activity = open(new Intent());
		topActivity(new ComponentName(app(), FmActivity.class));
		// With the radio on top, the voice broadcast tunes the open activity instead of starting a
		// new one.
		app().sendBroadcast(new Intent(VoiceReceiver.WIDGET_VOICE_FM).putExtra(VoiceReceiver.VOICE_FM_KEY, 95.8));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("95.8", shownFrequency(activity));
		assertEquals(9580, tuner());
	}

	@Test
	public void voiceOptionStartsTheRadioWithItsFrequencyOrTheDefault() {
		topActivity(new ComponentName("com.example", "com.example.Other"));
		app().sendBroadcast(new Intent(VoiceReceiver.WIDGET_VOICE_FM).putExtra(VoiceReceiver.VOICE_FM_KEY, 95.8));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(95.8, started.getDoubleExtra(VoiceReceiver.VOICE_FM_KEY, 0), 0);
		// The receiver starts the activity from outside any activity, which Android allows only
		// with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		app().sendBroadcast(new Intent(VoiceReceiver.WIDGET_VOICE_FM));
		shadowOf(Looper.getMainLooper()).idle();
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Without a frequency extra, the started intent carries default_mhz.
		assertEquals(VoiceReceiver.default_mhz, started.getDoubleExtra(VoiceReceiver.VOICE_FM_KEY, 0), 0);
	}
}
