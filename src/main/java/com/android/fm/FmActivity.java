/*
 * Runs an FM radio screen: a background task loads the saved stations, builds the gallery images,
 * applies the band limits for the stored area and tunes the ILocalFm device to a start frequency,
 * then posts LOAD_DATA_FINISH so the UI thread can wire up the buttons. Frequencies travel as ints
 * of MHz times 100, so 8750 means 87.5 MHz. Worker threads for full scans and next/previous seeks
 * call the tuner directly and report through fmHandler messages, which update the text, the drawn
 * ruler and the station gallery on the UI thread. The state field records which worker stopThread
 * must halt. Digits from a remote are gathered by keyCodeHandler into a channel number, and
 * leaving through Back, Home or onStop (but for the radio's own settings) broadcasts a close intent,
 * saves the frequency, terminates the tuner and kills the process.
 */
package com.android.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pt2314.NativePT2314;
import com.android.util.BitmapUtil;
import com.android.util.DatabaseUtil;
import com.android.util.FmInfo;
import com.android.util.SharedPreferencesUtil;
import com.android.views.GalleryFlow;
import com.android.views.ReflectTextView;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 电台程序的主activity，与fm底层进行音量控制、频率设置及fm的open、close
 * 实现电台保存、手动搜索、自动搜索等功能
 * 还有遥控键盘控制
 * 电台的搜索提示对话框、电台初始频率的获取及初始化
 * 界面更新消息处理
 * 显示频率刻度尺
 * 显示电台频率图
 * 发送打开fm的广播意图
 */
public class FmActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	final String MOVE_LEFT = "move to left";
	final String MOVE_RIGHT = "move to right";
	/**
	 * Message codes for fmHandler; every value here differs, so handleMessage takes exactly one
	 * branch per message.
	 */
	private final int SEEK_COMPLETED = 0;
	private final int SEEK_START = 4;
    // 开始搜索的提示
	private final int SEARCH_START = 1;
	// 自动搜索中的提示
	private final int PRECISE_SEARCH_ING = 2;
	// 自动搜索完成的提示
	private final int SEARCH_COMPLETED = 3;
	private final int RULER_CHANG = 5;
	private final int CH_CHANG = 6;
	private final int FRE_CHANG = 7;
	private final int KEY_CHANG = 8;
	private final int PRECISE_SEARCH_COMPLETED = 9;
	private final int LOAD_DATA_FINISH = 10;
	private final int LOAD_FM_ERROR = 11;
	private final int EXIT_FM = 12;
	/**
	 * If the text of fm.getFreq() starts with either prefix, the tuner is treated as not ready,
	 * and the load task in onCreate keeps retrying.
	 */
	private static final String ERROR_FREQ_1 = "0.0";
	private static final String ERROR_FREQ_2 = "-";
	// 遥控键的处理
	private final int KEY_CODE = 0;
	private final int KEY_CODE_FINISH = 1;
	private final int KEY_CODE_GONE = 2;
	private final int KEY_CODE_REFRESH = 3;
	// 启动广播
	public static final String WIDGET_OPEN_FM = "COM.CYRATRA.MUSIC.WIDGET_OPEN_FM";
	/**
	 * Map keys for dataList entries; the list click listener parses KEY_FM as the frequency int.
	 */
	public final static String KEY_FM = "fm_fm";
	public final static String KEY_FM_MHZ = "fm_mhz";
	/**
	 * Intent extra read by startVolumeThread; when it is absent, the default of -1 is returned.
	 */
	private final String MAXVOLUME = "max_volume";
	public final static String KEY_FM_NAME = "fm_name";
	public final static String KEY_FM_INDEX = "fm_index";
	public static final String WIDGET_CLOSE_FM = "COM.CYRATRA.MUSIC.WIDGET_CLOSE_FM";
	public static final String WIDGET_CLOSE_FM_PAGE = "COM.CYRATRA.MUSIC.WIDGET_CLOSE_FM_PAGE";
	public static final String WIDGET_NOT_OPTION_VOICE_CLOSE_FM = "COM.CYRATRA.MUSIC_NOT_OPTION_CLOSE_FM";
	public static final String TAG = "fm";
	boolean ch_state = false;// 判断点击收藏
	// 是否手动点击选择频道
	boolean ch_selecte_state = false;
	/**
	 * Set while the radio's own settings screen covers it, so that onStop keeps the radio on.
	 */
	boolean settings_open = false;
	/**
	 * Start frequency in hundredths of MHz, taken from the FM_MHZ extra or from preferences, then
	 * clamped to the band inside the load task.
	 */
	int initFrep;
	/**
	 * Next frequency the precise scan will try; precise_serch advances it by step on each call.
	 */
	int serch_frep;
	/**
	 * Frequency picked by dragging the ruler, the tuned one until the finger moves; it is only tuned
	 * when the finger lifts.
	 */
	int tag_fre;
	/**
	 * Slot of the stored station that matches the frequency at load time; it stays 0 when no
	 * station matches.
	 */
	int init_position;
	int item_long_position;
	// 当前选中的频道
	int select_position = -1;
	/**
	 * Slot currently centred in the gallery, set by onItemSelected; the save button writes the
	 * station into this slot.
	 */
	int ch_position = -1;
	/**
	 * Search mode from preferences: 0 steps through the band and checks each frequency, 1 uses the
	 * tuner's own seek.
	 */
	int serch_mode;
	/**
	 * Stations in database row order; the list index is the gallery slot, and its size is the
	 * number of stations.
	 */
	ArrayList<FmInfo> mCh;
	/**
	 * value is the label of the tick drawn at x, which is the band minimum in MHz. value1 is the
	 * ruler's current frequency during a drag.
	 */
	double value;
	double value1;
	/**
	 * Pixel position where the ruler draws its limitMin tick; the pointer sits fixed at 400, and 1
	 * MHz spans 100 px.
	 */
	int x = 400;
	/**
	 * Band code 0, 1 or 2 that selects the limits in setArea and tags rows stored in the database.
	 */
	int area;
	private int limitMin;
	private int limitMax;
	/**
	 * Threshold compared with the value setFreq returns; reaching it counts as a station found.
	 * The load task forces it to at least 1.
	 */
	int validmax;
	/**
	 * Signal strength that setFreq returned for the last step of a precise seek or scan.
	 */
	int signal;
	/**
	 * Number of gallery slots; gallery positions map to slots by position % len.
	 */
	int len = 15; // 加载数据的个数
	/**
	 * Which worker is running: 0 for the scan, 1 for next and 2 for previous. stopThread switches
	 * on it.
	 */
	int state; // 状态
	// 频率刻度尺
	RadioRuler mRadioRuler;
	LinearLayout staff_linear;
	private ILocalFm fm = null;
	private TextView fmText = null;

	NativePT2314 pt;
	private final double TOTAL_WIDTH = 734;
	private final int MIN_BOUNDARY = 7500;
	private final int MAX_BOUNDARY = 11000;
	private final int MAX_SAPCE = 3500;
	private final double frequency_each_px = 0.20971428571428571;
	/**
	 * Tuning step of 10, which is 0.1 MHz.
	 */
	private final int step = 10;
	/**
	 * Last touch x, so each move event adds only the delta since the previous one.
	 */
	int mStartX;

	// volume
	private VolumeThread volumeThread;

	private PreThread preThread;
	private NextThread nextThread;
	private SearchThread searchThread;
	// 长按弹出的窗口
	private PopupWindow option_window;
	/**
	 * Shows the digits typed so far on the remote.
	 */
	private TextView codeNumber;
	GalleryOnItemClickListener galleryOnItemClickListener;
	GalleryOnItemSelectedListener galleryOnItemSelectedListener;
	GalleryItemLongClicListener galleryItemLongClicListener;

	GalleryFlow mGallery;
	private LinearLayout layout_zhen;
	private ImageView zhen;
	ReflectTextView mTextView;
	ImageButton fm_serch, fm_set, save_ch;
	private ImageButton pre, next, right, left;
	GalleryAdapter ga;
	private ProgressDialog dialog = null;
	/**
	 * One reflected drawable per slot; its size is also the upper limit for a channel number typed
	 * on the remote.
	 */
	ArrayList<BitmapDrawable> mBitmaps = new ArrayList<BitmapDrawable>();
	/**
	 * Image for the highlighted slot: the slot bitmap with the selection layer blended over it.
	 */
	Bitmap ch_map;

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = null;
	private SharedPreferencesUtil sharedPreferences = null;
	private KeyCodeHandlerThread keyCodeHandlerThread = null;
	private DatabaseUtil db;
	/**
	 * 当前长按选中的map
	 */
	private Map<String, Object> currentMap = null;
	/**
	 * ListView的点击事件监听器
	 */
	public android.widget.AdapterView.OnItemClickListener listener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores clicks while the list is empty. Otherwise it parses the stored frequency and
			// tunes it only if it lies inside the current band.
			if (dataList.size() > 0) {
				int fm_int = Integer.parseInt(String.valueOf(dataList.get(position).get(KEY_FM)));
				if (fm_int < limitMin || fm_int > limitMax) {
					Toast.makeText(getApplicationContext(), R.string.check_area, Toast.LENGTH_SHORT).show();
				} else {
					fm.setFreq(fm_int);
				}

			}
		}
	};
	/**
	 * ListView的长按监听器
	 */
	public android.widget.AdapterView.OnItemLongClickListener longListener = new android.widget.AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// 显示出悬浮的弹出框
			if (dataList.size() > 0) {
				// Remembers the pressed entry for the popup's actions before showing the popup
				// below fmText.
				currentMap = dataList.get(position);
				option_window.showAsDropDown(fmText, 0, 120);
			}
			return true;
		}
	};
	private HomeKeyEventBroadCastReceiver receiver;
	private FmOptionReceiver fmOptionReceiver;

	/**
	 * Runs on the UI thread and applies every result that the worker threads post. seekDialog
	 * keeps the quick-seek dialog from SEEK_START until SEEK_COMPLETED dismisses it.
	 */
	private Handler fmHandler = new Handler() {
		ProgressDialog seekDialog;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj carries the direction string passed to sendMsg(int, String) by the quick
			// seeks.
			case SEEK_START:
				if (String.valueOf(msg.obj).equals("next")) {
					seekDialog = CreateDialog(R.string.searching_next);
				} else {
					seekDialog = CreateDialog(R.string.searching_up);
				}
				immersiveModeShow(seekDialog);
				break;
			case SEARCH_START:
				// Only quick mode shows the cancellable scan dialog; in precise mode, progress
				// shows through the gallery instead.
				if (serch_mode == SharedPreferencesUtil.QUICK) {
					immersiveModeShow(dialog);
				}
				ga.notifyDataSetChanged();
				break;
			case SEARCH_COMPLETED:
				// Unmutes, closes the scan dialog, then tunes the first station found, or limitMin
				// when nothing was stored.
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
				dialog.dismiss();
				int index;
				if (mCh.size() > 0) {
					index = mCh.get(0).getCh_fre();
				} else {
					index = limitMin;
				}
				mTextView.setText(index / 100d + "");
				setFm_ruler(index / 100d);
				fm.setFreq(index);
				Log.i("tuner---------", index + "");
				select_position = 0;
				// Gallery positions are offset by len, so slot 0 sits at position 15 with items
				// available to its left; the adapter maps each position back with % len.
				mGallery.setSelection(select_position + len);
				ga.notifyDataSetChanged();
				fm_serch.setEnabled(true);
				next.setEnabled(true);
				pre.setEnabled(true);
				break;
			// arg1 carries the found frequency, but the branch reads the tuner directly. In
			// precise mode, the worker has already ended its own stepping loop on the station.
			case SEEK_COMPLETED:
				if (serch_mode == SharedPreferencesUtil.QUICK) {
					if (seekDialog != null) {
						seekDialog.dismiss();
					}
				} else if (serch_mode == SharedPreferencesUtil.PRECISE) {
					stopThread();
				}
				fm_serch.setEnabled(true);
				next.setEnabled(true);
				pre.setEnabled(true);
				int serch_int = fm.getFreqInt();
				mTextView.setText(serch_int / 100d + "");
				setFm_ruler(serch_int / 100d);
				break;
			case PRECISE_SEARCH_ING: // precise serch
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
				// While fewer than len stations exist, it highlights the newest one, so the
				// gallery follows the scan as it goes.
				if (mCh.size() < len) { // move to next when gallery has seleteced
					select_position = mCh.size() - 1;
					mGallery.setSelection(select_position + len);
					ga.notifyDataSetChanged();
				}
				break;
			case PRECISE_SEARCH_COMPLETED: // precise serch
				// End of the precise scan: it tunes the first stored station, or limitMin if none,
				// and highlights slot 0. stopThread enables the buttons here, on the UI thread.
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
				stopThread();
				int write_Freq;
				if (mCh.size() > 0) {
					write_Freq = mCh.get(0).getCh_fre();
				} else {
					write_Freq = limitMin;
				}
				mTextView.setText((write_Freq / 100d) + "");
				setFm_ruler(write_Freq / 100d);
				fm.setFreq(write_Freq);
				select_position = 0;
				mGallery.setSelection(select_position + len);
				ga.notifyDataSetChanged();
				break;
			// Only updates the text during a ruler drag; tuning waits for ACTION_UP in onTouch.
			case RULER_CHANG: // hangdle the ruler
				mTextView.setText(String.valueOf(msg.obj));
				break;
			// select_position was set by the gallery click before this message was posted.
			case CH_CHANG:
				Log.i("tuner_fm_position", select_position + "");
				int write_i2 = mCh.get(select_position).getCh_fre();
				mTextView.setText((write_i2 / 100d) + "");
				setFm_ruler(write_i2 / 100d);
				fm.setFreq(write_i2);
				break;
			// Shows the frequency the tuner reports, rather than the one requested.
			case FRE_CHANG: // set text
				double fm_double = fm.getFreq();
				mTextView.setText(fm_double + "");
				setFm_ruler(fm_double);
				break;
			// On entry, select_position holds the 1-based number typed on the remote. When it is
			// within the stations, it becomes the 0-based slot and that station is tuned; for
			// example, typing 3 with 5 stations tunes mCh.get(2). Otherwise the current frequency
			// stays.
			case KEY_CHANG:
				int writeInt = fm.getFreqInt();
				if (mCh.size() < select_position) {
					select_position = mCh.size();
				} else if (mCh.size() <= 0) {
					select_position = 0;
				} else if (mCh.size() >= select_position) {
					select_position = select_position - 1;
					writeInt=mCh.get(select_position).getCh_fre();
				}
				mGallery.setSelection(select_position + len);
				mTextView.setText((writeInt / 100d) + "");
				setFm_ruler(writeInt / 100d);
				fm.setFreq(writeInt);
				ga.notifyDataSetChanged();
				break;
			case LOAD_DATA_FINISH:
				// Runs once the tuner answers. The click listeners are attached only here, so the
				// buttons do nothing until the load finishes.
				double fm_init = fm.getFreq();
				Log.i("fm", "fm.getFreq()=" + fm_init);
				mTextView.setText(fm_init + "");
				setFm_ruler(fm_init);
				mGallery.setAdapter(ga);
				checkselect(fm.getFreqInt());
				mGallery.setSelection(init_position + len);
				save_ch.setOnClickListener(FmActivity.this);
				pre.setOnClickListener(FmActivity.this);
				next.setOnClickListener(FmActivity.this);
				fm_serch.setOnClickListener(FmActivity.this);
				fm_set.setOnClickListener(FmActivity.this);
				left.setOnClickListener(FmActivity.this);
				right.setOnClickListener(FmActivity.this);
				break;
			case LOAD_FM_ERROR:
				Toast.makeText(FmActivity.this, R.string.fm_error, Toast.LENGTH_SHORT).show();
				break;
			// Posted 2 s after LOAD_FM_ERROR, so the toast is visible before the radio closes.
			case EXIT_FM:
				Back();
				closeNotOptionFm();
				break;
			}
		}
	};

	// 遥控数字键输入的频道号处理
	private Handler keyCodeHandler = new Handler() {
		String number = "";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case KEY_CODE:
				number = number + msg.obj;
				codeNumber.setText(number);
				codeNumber.setVisibility(View.VISIBLE);
				if (number.length() >= 2) {
					sendKeyCode(KEY_CODE_FINISH, "");
				}
				break;
			case KEY_CODE_FINISH:
				// A finish with no digits just hides the display, which happens when the timer
				// fires after a two-digit entry.
				if ("".equals(number)) {
					codeNumber.setVisibility(View.GONE);
					break;
				}
				int ch_num = Integer.parseInt(number);
				// Accepts 1..mBitmaps.size(); for example, "07" parses to 7. Out-of-range numbers
				// show a toast and clear the entry.
				if (ch_num <= mBitmaps.size() && ch_num > 0) {
					select_position = ch_num;
					sendMsg(KEY_CHANG);
					number = "";
					keyCodeHandlerThread = null;
					codeNumber.setVisibility(View.GONE);
				} else {
					Toast.makeText(getApplicationContext(), R.string.change_out, Toast.LENGTH_SHORT).show();
					sendKeyCode(KEY_CODE_GONE, 0);
				}
				break;
			case KEY_CODE_GONE:
				number = "";
				keyCodeHandlerThread = null;
				codeNumber.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Puts the digit in obj. The int overload posts without obj, after a delay of time ms.
	 */
	public void sendKeyCode(int what,String str) {
		Message msg=new Message();
		msg.what=what;
		msg.obj=str;
		keyCodeHandler.sendMessage(msg);
	}
	
	public void sendKeyCode(int what,int time) {
		Message msg=new Message();
		msg.what=what;
		keyCodeHandler.sendMessageDelayed(msg,time);
	}
	/**
	 * Builds the shared scan dialog. Its button sets the stop flag on searchThread, so the scan
	 * ends after its current step, and quick mode then posts SEARCH_COMPLETED.
	 */
	public void CreateDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.search_title));
		dialog.setMessage(getString(R.string.searching));
		dialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						searchThread.setStop(true);
						dialog.cancel();
					}
				});
	}
	/** 快速搜索  */
	public ProgressDialog CreateDialog(int title) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.search_title));
		dialog.setMessage(getString(title));
		return dialog;
	}

	/**
	 * Clears the run flag of the worker chosen by state, then interrupts it so a pending sleep
	 * ends early. The buttons are re-enabled in every case.
	 */
	public void stopThread() {
		switch (state) {
		case 0:
			if (searchThread != null) {
				searchThread.setStop(true);
				searchThread.interrupt();
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
			}
			break;
		case 1:
			if (nextThread != null) {
				nextThread.setSend(false);
				nextThread.interrupt();
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
			}
			break;
		case 2:
			if (preThread != null) {
				preThread.setSend(false);
				preThread.interrupt();
				sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
						"isMute", false));
			}
			break;
		}

		fm_serch.setEnabled(true);
		next.setEnabled(true);
		pre.setEnabled(true);
	}

	/**快速上一个 */
	public void quick_pre_serch() {
		// The 100 ms pause lets SEEK_START show its dialog. A seek result of 1 wraps to limitMax,
		// and the frequency read back is set again before being reported.
		try {
			sendMsg(SEEK_START, "pre");
			Thread.sleep(100);
			if (fm.seek(false) == 1) {
				fm.setFreq(limitMax);
			}
			int fm_int = fm.getFreqInt();
			fm.setFreq(fm_int);
			sendMsg(SEEK_COMPLETED, fm_int);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**精准上一个 */
	public void precise_pre_serch() {
		// One downward step that wraps: with limitMin 8750, 8750 - 10 is below the band, so it
		// jumps to 10800. When setFreq returns at least validmax, the PreThread loop ends here, on
		// the station.
		int initfre = fm.getFreqInt();
		if ((initfre - step) < limitMin) {
			initfre = limitMax;
		} else {
			initfre = initfre - step;
		}
		signal = serch_move(initfre);
		sendMsg(FRE_CHANG, initfre);
		if (signal >= validmax) {
			int fm_complete = fm.getFreqInt();
			sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
					"isMute", false));
			sendMsg(SEEK_COMPLETED, fm_complete);
			preThread.setSend(false);
		}
	}

	/** 快速下一个*/
	public void quick_next_serch() {
		// Same as the previous seek, but upward; a seek result of 1 wraps to limitMin.
		try {
			sendMsg(SEEK_START, "next");
			Thread.sleep(100);
			if (fm.seek(true) == 1) {
				fm.setFreq(limitMin);
			}
			int fm_int = fm.getFreqInt();
			fm.setFreq(fm_int);
			sendMsg(SEEK_COMPLETED, fm_int);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**精准下一个 */
	public void precise_next_serch() {
		// One upward step that wraps from above limitMax back to limitMin; it stops on a station
		// in the same way as the downward step.
		int initfre = fm.getFreqInt();
		if ((initfre + step) > limitMax) {
			initfre = limitMin;
		} else {
			initfre = initfre + step;
		}
		signal = serch_move(initfre);
		sendMsg(FRE_CHANG, initfre);
		if (signal >= validmax) {
			int fm_complete = fm.getFreqInt();
			sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
					"isMute", false));
			sendMsg(SEEK_COMPLETED, fm_complete);
			nextThread.setSend(false);
		}
	}

	/**
	 * Called repeatedly by SearchThread. Once serch_frep passes limitMax, it resets, posts
	 * completion and stops the thread. A found frequency is stored, the list is
	 * reloaded, and a 2 s pause lets the station play.
	 */
	public void precise_serch() {
		if (serch_frep > limitMax) {
			serch_frep = limitMin;
			sendMsg(PRECISE_SEARCH_COMPLETED);
			searchThread.setStop(true);
			return;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		signal = serch_move(serch_frep);
		serch_frep = serch_frep + step;
		sendMsg(FRE_CHANG, serch_frep);
		if (signal >= validmax) {// confirm
			sendBroadcast(new Intent("action.intent.volume.ismute").putExtra(
					"isMute", false));
			db.insert(fm.getFreqInt(), area);
			runOnUiThread(this::loadRadio);
			sendMsg(PRECISE_SEARCH_ING);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tunes limitMin, clears the list and deletes the stored stations of the current area before
	 * looping. Exceptions are printed and the loop continues, so only isStop ends it.
	 */
	class SearchThread extends Thread {
		volatile boolean isStop = false;
		int index = -1;

		public synchronized void setStop(boolean isStop) {
			this.isStop = isStop;
		}

		@Override
		public void run() {
			super.run();
			fm.setFreq(limitMin);
			serch_frep = limitMin;
			runOnUiThread(mCh::clear);
			area = sharedPreferences.getFmArea();
			db.delete_by_area(area);
			sendMsg(SEARCH_START);
			while (!isStop) {
				try {
					if (serch_mode == SharedPreferencesUtil.PRECISE) {
						precise_serch();
					} else if (serch_mode == SharedPreferencesUtil.QUICK) {
						sleep(100);
						// A seek result of 0 stores the current frequency cut to one decimal. Any
						// other result ends the quick scan.
						int value = fm.seek(true);
						if (value == 0) {
							Log.i(TAG, "search seek==0  ");
							// 保存到表中
							area = sharedPreferences.getFmArea();
							
							DecimalFormat df = new DecimalFormat("0.0");
							String current_fre = df.format(fm.getFreqInt() / 100d);

							int fm_mhz = (int) Math.round(Double.parseDouble(current_fre) * 100);
							Log.i("tuner******", fm_mhz + "");
							db.insert(fm_mhz, area);
						} else {
							Log.i(TAG, "search seek!=0  " + fm.getFreqInt());
							isStop = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Quick mode reports completion here; precise mode already posted its own completion
			// from precise_serch.
			if (serch_mode == SharedPreferencesUtil.QUICK) {
				runOnUiThread(FmActivity.this::loadRadio);
				sendMsg(SEARCH_COMPLETED);
			}
		}
	}

	/**
	 * Quick mode performs one seek. Precise mode keeps stepping until a step lands on a station.
	 */
	class NextThread extends Thread {
		volatile boolean isSend = true;

		public synchronized void setSend(boolean isSend) {
			this.isSend = isSend;
		}

		@Override
		public void run() {
			super.run();
			if (serch_mode == SharedPreferencesUtil.QUICK) {
				if(isSend){
					quick_next_serch();
				}
			} else if (serch_mode == SharedPreferencesUtil.PRECISE) {
				while (isSend) {
					precise_next_serch();
				}
			}
		}
	}

	/**
	 * Mirror of NextThread, moving downward.
	 */
	class PreThread extends Thread {
		private volatile boolean isSend = true;
		private ProgressDialog dialog;

		public void setSend(boolean isSend) {
			this.isSend = isSend;
		}

		@Override
		public void run() {
			super.run();
			if (serch_mode == SharedPreferencesUtil.QUICK) {
				if(isSend){
					quick_pre_serch();
				}
			} else if (serch_mode == SharedPreferencesUtil.PRECISE) {
				while (isSend) {
					precise_pre_serch();
				}
			}
		}
	}
	
	/**
	 * One-second timer per digit. onKeyDown clears the flag of the previous timer, so only the
	 * latest one finishes the entry.
	 */
	class KeyCodeHandlerThread extends Thread {
		private boolean isSend = true;
		public void setSend(boolean isSend) {
			this.isSend = isSend;
		}
		@Override
		public void run() {
			super.run();
			try {
				sleep(1000);
				if(isSend){
					sendKeyCode(KEY_CODE_FINISH,"");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All three overloads post to fmHandler, so the branches run on the UI thread; the int
	 * overload uses arg1 and the String overload uses obj.
	 */
	public void sendMsg(int msg) {
		Message message = new Message();
		message.what = msg;
		fmHandler.sendMessage(message);
	}

	public void sendMsg(int msg, int arg) {
		Message message = new Message();
		message.what = msg;
		message.arg1 = arg;
		fmHandler.sendMessage(message);
	}

	public void sendMsg(int msg, String arg) {
		Message message = new Message();
		message.what = msg;
		message.obj = arg;
		fmHandler.sendMessage(message);
	}

	/**
	 * Immersive flags are reapplied each time the screen returns, since the system may show the
	 * bars while away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		settings_open = false;
		 enableImmersiveMode();
	}
	/**启动音乐音量通知线程 */
	 private void startVolumeThread(){
		 // -1 means the extra was absent, so VolumeThread keeps its own maximum.
		 int maxVolume = getIntent().getIntExtra(MAXVOLUME,-1);
		 Log.i(TAG, "maxvolume  "+maxVolume);
		if(maxVolume==-1){
		 	volumeThread = new VolumeThread(this);
		 	volumeThread.start();
		}else{
		 	volumeThread = new VolumeThread(this);
			volumeThread.setMaxVolume(maxVolume);
			volumeThread.start();
		}
		
	 }

	/**
	 * Preferences and the database are opened before setupView, which shows initFrep. The slow
	 * tuner setup runs on controlPool so the UI thread is not blocked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_radio);
		double initFrep_double = getIntent().getDoubleExtra("FM_MHZ", 0);
		controlPool = Executors.newSingleThreadExecutor();
		sharedPreferences = SharedPreferencesUtil.getInstance(FmActivity.this);
		db = DatabaseUtil.getDatabaseUtil(FmActivity.this);
		sendBroadcast(new Intent(WIDGET_OPEN_FM));
		// 获取PT2314接口
		pt = NativePT2314.getNativePT2314();
		fm = ILocalFm.getFmImpl();
		if (initFrep_double != 0) {
			initFrep = (int) (initFrep_double * 100);
		} else {
			initFrep = sharedPreferences.getFmInitFre();
		}
		validmax = sharedPreferences.getFmValid();
		mCh = new ArrayList<FmInfo>();
		setupView();
		receiver = new HomeKeyEventBroadCastReceiver();
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, receiverFilter);
		fmOptionReceiver = new FmOptionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WIDGET_CLOSE_FM_PAGE);
		registerReceiver(fmOptionReceiver, intentFilter);
		controlPool.submit(new Runnable() {
			
			@Override
			public void run() {
				loadRadio();
				Bitmap bitmap = createReflectedBitmapById(R.drawable.fm_ch);
				Bitmap ch_map2 = createReflectedBitmapById(R.drawable.layer_top_bg_sel);
				// len drawables share the one reflected bitmap; if the resource is not a bitmap,
				// the list stays empty.
				for (int i = 0; i < len; i++) {
					if (bitmap != null) {
						BitmapDrawable mBitmapDrawable = new BitmapDrawable(bitmap);
						mBitmapDrawable.setAntiAlias(true);
						mBitmaps.add(mBitmapDrawable);
					}
				}
				ch_map = BitmapUtil.alphaLayer(bitmap, ch_map2);
				int validmax_in = sharedPreferences.getFmValid();
				if (validmax_in == 0) {
					validmax = 1;
				} else {
					validmax = validmax_in;
				}
				// serch_mode must be read before setArea, because quick mode turns area 0 into 1
				// there.
				serch_mode = sharedPreferences.getFmSerchMode();
				setArea();
				value = limitMin / 100d;
				value1 = limitMin / 100d;
				if (initFrep <= limitMin) {
					initFrep = limitMin;
				}
				if (initFrep >= limitMax) {
					initFrep = limitMax;
				}

				int time = 0;
				fm.getFreq();
				try {
					startVolumeThread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Retries every 400 ms while the tuner reports an error prefix. After 20 tries,
				// about 8 s, it shows the error and schedules EXIT_FM; LOAD_DATA_FINISH is still
				// posted after the break.
				fm.setFreq(initFrep);
				fm.setFreq(initFrep);
				while (String.valueOf(fm.getFreq()).startsWith(ERROR_FREQ_1) || String.valueOf(fm.getFreq()).startsWith(ERROR_FREQ_2)) {
					if (time >= 20) {
						fmHandler.sendEmptyMessage(LOAD_FM_ERROR);
						fmHandler.sendEmptyMessageDelayed(EXIT_FM, 2000);
						break;
					}
					time++;
					SystemClock.sleep(400);
					Log.e(TAG, "fm  频率初始化错误  执行次数 count=" + time);
					fm.getFreqInt();
					fm.setFreq(initFrep);
				}
				fmHandler.sendEmptyMessage(LOAD_DATA_FINISH);
				pt.pt2314SetAudioSwitch(NativePT2314.FM_CHANNEL, 2);

			}
		});
		

	}

	/**
	 * Hides the status and navigation bars; sticky mode hides them again after a swipe reveals
	 * them.
	 */
	private void enableImmersiveMode() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public FmInfo createCh(int fre, int num, int area) {
		FmInfo mFmInfo = new FmInfo();
		mFmInfo.setCh_fre(fre);
		mFmInfo.setCh_num(num);
		mFmInfo.setCh_area(area);
		return mFmInfo;
	}

	/**
	 * Rebuilds mCh from every row that db.getAll returns, in cursor order. The row _id goes into
	 * ch_num, which delete and save use. Once the gallery shows the list, it runs on the UI thread
	 * alone; the scan posts it there.
	 */
	private void loadRadio() {
		mCh.clear();
		Cursor cursor = db.getAll();
		int i = 0;
		if (cursor != null) {
			int count = cursor.getCount();
			if (cursor.moveToFirst()) {
				while (i < count) { // move to "count" times
					int fre_int = cursor.getInt(cursor.getColumnIndex("fm_mhz"));
					int num = cursor.getInt(cursor.getColumnIndex("_id"));
					int loca=cursor.getInt(cursor.getColumnIndex("fm_area"));
					mCh.add(createCh(fre_int, num,loca));
					cursor.moveToNext();
					i++;
				}
			}
			cursor.close();
		}
	}

	/**
	 * Tunes a frequency given in MHz: 98.5 becomes 9850. The ruler is moved first, a volume thread
	 * is started, and the open broadcast is sent.
	 */
	public void setVoiceFre(double fre) {
		Log.d("FMRECEIVER", "接收到的值：" + fre);
		setFm_ruler(fre);
		fm.getFreq();
		startVolumeThread();
		fm.setFreq((int) (fre * 100));
		mTextView.setText(fre + "");
		sendBroadcast(new Intent(WIDGET_OPEN_FM));
	}
/**
 * 根据频段初始化相应的电台频率表
 * @param area
 */
	public void initfm_info(int area) {
		// Only area 0 gets the nine preset stations; other areas insert nothing.
		if (area == SharedPreferencesUtil.AREA_CHINA) {
			db.insert(8780, area);
			db.insert(8980, area);
			db.insert(9180, area);
			db.insert(9420, area);
			db.insert(9580, area);
			db.insert(9710, area);
			db.insert(9910, area);
			db.insert(10570, area);
			db.insert(10620, area);
			loadRadio();
		}
	}

	public void openSettings() {
		settings_open = true;
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}

	/**
	 * Starts a fresh worker on each call; the caller sets state so stopThread can find it.
	 */
	private void searchNext() {
		nextThread = new NextThread();
		nextThread.start();
	}

	private void searchPre() {
		preThread = new PreThread();
		preThread.start();
	}

	/**
	 * Returns setFreq's result, which the precise searches compare with validmax.
	 */
	private int serch_move(int index) {
		return fm.setFreq(index);
	}

	/**
	 * Wraps at the band edges: with limitMax 10800, a step of +10 gives 10810, which becomes 8750.
	 */
	private void move(int step) {
		int index = fm.getFreqInt() + step;
		if (index < limitMin) {
			index = limitMax;
		}
		if (index > limitMax) {
			index = limitMin;
		}
		fm.setFreq(index);
		Log.i("fm", "fm.setFreq(frep) =" + index);
		sendMsg(FRE_CHANG, index);
	}

	/**
	 * Rounds half up through the decimal string, so 2.5 gives 3 and -2.5 gives -3.
	 */
	private int round(double unround) {
		BigDecimal b = new BigDecimal(Double.toString(unround));
		return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("fmlifecycle", "fm onPause");
	}

	/**
	 * D-pad keys step 0.1 MHz. Volume keys stop the volume thread and then fall to super. Digits
	 * feed the remote channel entry, and the media keys start seeks just like the buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			move(-step);
			 if (serch_mode == SharedPreferencesUtil.PRECISE) {
			 stopThread();
			 }
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			move(step);
			 if (serch_mode == SharedPreferencesUtil.PRECISE) {
				 	stopThread(); 
			 }
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(volumeThread!=null){
				volumeThread.setThreadStop();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			openSettings();
			return true;
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			if(keyCodeHandlerThread!=null){
				keyCodeHandlerThread.setSend(false);
			}
			keyCodeHandlerThread = new KeyCodeHandlerThread();
			keyCodeHandlerThread.start();
			sendKeyCode(KEY_CODE,keyCodeToNumber(keyCode));
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			searchNext();
			state = 1;
			fm_serch.setEnabled(false);
			next.setEnabled(false);
			pre.setEnabled(false);
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			searchPre();
			state = 2;
			fm_serch.setEnabled(false);
			next.setEnabled(false);
			pre.setEnabled(false);
			break;
		case KeyEvent.KEYCODE_BACK:
			Log.i("fmlifecycle", "fm KEYCODE_BACK");
			// Back() ends the process, so returning true stops the default finish.
			Back();
			closeNotOptionFm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always broadcasts the close intent. Back() runs only when the screen is on and the radio's
	 * settings are not opening, so the radio keeps playing when stopped by the screen turning off
	 * or by its settings screen.
	 */
	@Override
	protected void onStop() {
		Log.i("fmlifecycle", "fm stop1");
		super.onStop();
		closeNotOptionFm();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn() && !settings_open) {
			Back();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("fmlifecycle", "fm onDestroy");
		Back();
		closeNotOptionFm();
	}

	/*
	 * 发送关闭fm的广播
	 */
	private void closeNotOptionFm() {
		sendBroadcast(new Intent(WIDGET_NOT_OPTION_VOICE_CLOSE_FM));
	}

	@SuppressWarnings("deprecation")
	private void Back() {
		Log.i("fmlifecycle", "fm Back222");
		sendBroadcast(new Intent(WIDGET_CLOSE_FM));
		unregisterReceiver(receiver);
		if (dialog != null && dialog.isShowing()) { // 判断对话框是否显示，防止错误
			dialog.dismiss();
		}
		if (volumeThread != null) {
			volumeThread.stopThreadAndRestoreVolume();
			volumeThread = null;
		}
		if (sharedPreferences != null && fm != null) {
			sharedPreferences.setFmInitFre(fm.getFreqInt());
		}
		stopThread();
		if (fm != null) {
			fm.terminate();
			fm = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs the line-in helper with ON or OFF and logs its combined output and error stream.
	 * Exceptions are only printed.
	 */
	public synchronized void openLine(boolean open) { // switch line-in on or off
		final String CMD_LINEIN_ON[] = { "/system/bin/lineinopt", "ON" };
		final String CMD_LINEIN_OFF[] = { "/system/bin/lineinopt", "OFF" };

		StringBuffer out = new StringBuffer();
		try {
			String cmd[] = open ? CMD_LINEIN_ON : CMD_LINEIN_OFF;
			ProcessBuilder process = new ProcessBuilder(cmd);
			process.directory(new File("/system/bin/"));
			process.redirectErrorStream(true);
			InputStream in = process.start().getInputStream();
			byte[] re = new byte[1024];
			int n;
			while ((n = in.read(re)) != -1) {
				out.append(new String(re, 0, n));
			}
			Log.i("lineio", "openLine =" + out.toString());
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendIntentToMusic(int index) {
		Intent intent = new Intent("action.music.intent.option");
		intent.putExtra("music_option", index);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}

	/**
	 * Quick mode treats area 0 as 1. Areas 0 and 1 use 87.5 to 108.0 MHz and area 2 uses 76.0 to
	 * 90.0 MHz; any other value leaves the limits as they were.
	 */
	private void setArea() {
		area = sharedPreferences.getFmArea();
		if (serch_mode == SharedPreferencesUtil.QUICK) {
			if (area == SharedPreferencesUtil.AREA_CHINA) {
				area = SharedPreferencesUtil.AREA_EUROPE;
			}
		}
		switch (area) {
		case SharedPreferencesUtil.AREA_CHINA:
			limitMin = 8750;
			limitMax = 10800;
			fm.setFMArea(0);
			break;
		case SharedPreferencesUtil.AREA_EUROPE:
			limitMin = 8750;
			limitMax = 10800;
			fm.setFMArea(1);
			break;
		case SharedPreferencesUtil.AREA_JAPAN:
			limitMin = 7600;
			limitMax = 9000;
			fm.setFMArea(2);
			break;
		}
		Log.i(TAG, "fm setArea =" + area);
	}
/**
 * 系统属性检测
 */
	private void check() {
		String checkButton = SystemProperties.get("ro.product.check");
		if (!"com.cyratra.application.check".equals(checkButton)) {
			finish();
		}
	}

	public void setupView() {

		// Expects initFrep to be set already. The scan dialog is built here, so it exists before
		// any scan can start.
		ga = new GalleryAdapter(FmActivity.this);
		mRadioRuler = new RadioRuler(FmActivity.this);
		mTextView = findViewById(R.id.fre_value);
		mTextView.setText(String.format("%.1f", initFrep / 100.0));
		codeNumber = findViewById(R.id.key_number);
		codeNumber.setVisibility(View.GONE);
		staff_linear = findViewById(R.id.staff_linear);
		staff_linear.addView(mRadioRuler);
		mGallery = this.findViewById(R.id.gallery_flow);
		left = this.findViewById(R.id.fm_left);
		right = this.findViewById(R.id.fm_right);
		save_ch = this.findViewById(R.id.fm_save_ch);
		fm_serch = this.findViewById(R.id.fm_serch);
		fm_set = this.findViewById(R.id.fm_set);
		pre = this.findViewById(R.id.fm_pre);
		next = this.findViewById(R.id.fm_next);
		mGallery.setMaxRotationAngle(30);
		mGallery.setMaxZoom(-100);
		mGallery.setSpacing(70);
		mGallery.setFadingEdgeLength(0);
		staff_linear.setOnTouchListener(this);
		galleryItemLongClicListener = new GalleryItemLongClicListener();
		galleryOnItemClickListener = new GalleryOnItemClickListener();
		galleryOnItemSelectedListener = new GalleryOnItemSelectedListener();
		mGallery.setOnItemClickListener(galleryOnItemClickListener);
		mGallery.setOnItemLongClickListener(galleryItemLongClicListener);
		mGallery.setOnItemSelectedListener(galleryOnItemSelectedListener);
		CreateDialog();
	}

	/**
	 * The dialog is made not focusable while it shows, so it does not bring the system bars back.
	 * The immersive flags are then copied to its window, and focus is restored afterwards.
	 */
	private void immersiveModeShow(AlertDialog dialog) {
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.show();
		dialog.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	public void show_delete_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FmActivity.this);
		builder.setMessage(R.string.delete_title);
		builder.setTitle(R.string.delete_alert);
		builder.setPositiveButton("ok", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the database row by its _id; the slot is removed from mCh only when the
				// delete reports success.
				if (mCh.size() > item_long_position) {
					int del = mCh.get(item_long_position).getCh_num();
					if (db.delete(del)) {
						Log.i("tuner ", "item_long_position: " + item_long_position);
						mCh.remove(item_long_position);
					}
					ga.notifyDataSetChanged();

				}
			}
		});
		builder.setNegativeButton("cancel", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog tipDialog = builder.create();
		immersiveModeShow(tipDialog);
	}

	/**
	 * Returns null for drawables that are not bitmaps.
	 */
	private Bitmap createReflectedBitmapById(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		if (drawable instanceof BitmapDrawable) {
			return BitmapUtil.createReflectedBitmap(((BitmapDrawable) drawable).getBitmap());
		}
		return null;
	}

	/**
	 * Leaves init_position unchanged when no stored station matches.
	 */
	public void checkselect(int fm_int) {
		for (int i = 0; i < mCh.size(); i++) {
			if (mCh.get(i).getCh_fre() == fm_int) {
				init_position = i;
				break;
			}
		}
	}

	public void setFm_ruler(double fm) {
		getstartX(fm);
		mRadioRuler.invalidate();
	}

	/**
	 * Example: with limitMin 8750 and 98.0 MHz, x = (87.5 - 98.0) * 100 + 400 = -650, which puts
	 * the 98.0 tick under the pointer at 400.
	 */
	public int getstartX(double value) {
		x = (int) ((limitMin / 100d - (value)) * 100 + 400);
		return x;

	}

	/**
	 * Draws 30 ticks to the right and 5 to the left of x, 100 px apart and labelled value plus or
	 * minus i MHz, with the pointer bitmap fixed at 400.
	 */
	class RadioRuler extends View {
		Paint paint = new Paint();
		private Bitmap scale = null;
		private Bitmap mpoint = null;

		public RadioRuler(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			this.paint.setTextSize(15);
			scale = BitmapFactory.decodeResource(getResources(), R.drawable.radio_ruler);
			mpoint = BitmapFactory.decodeResource(getResources(), R.drawable.radio_point);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (int i = 0; i < 30; i++) {
				canvas.drawBitmap(scale, x + i * 100, 12, paint);
				canvas.drawText("" + (value + i * 10 * 0.1), x - 7 + i * 100, 13, this.paint);

			}
			for (int i = 0; i < 5; i++) {
				canvas.drawBitmap(scale, x - i * 100, 12, paint);
				canvas.drawText("" + (value - i * 10 * 0.1), x - 7 - i * 100, 13, this.paint);

			}

			canvas.drawBitmap(mpoint, 400, 13, paint);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the ruler first stops a precise seek or scan.
		if (serch_mode == SharedPreferencesUtil.PRECISE) {
			stopThread();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = (int) event.getX();
			tag_fre = fm.getFreqInt();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves the ruler by the finger delta and converts the new x back to MHz: x2 = -650
			// gives 87.5 + 10.5 = 98.0. Moves that would reach or pass a band edge are ignored.
			if ((value1 >= (limitMin / 100d)) && (value1 <= (limitMax / 100d))) {
				int spaceX = (int) (event.getX() - mStartX);
				mStartX = (int) event.getX();
				int x2 = (x + spaceX);
				double value2 = (float) ((limitMin / 100d) - ((x2 - 400) / 100.0));
				if ((value2 > (limitMin / 100d)) && (value2 < (limitMax / 100d))) {
					value1 = value2;

					x = x2;
					DecimalFormat df = new DecimalFormat("#.0");
					String fmstr = df.format(value1);
					mRadioRuler.invalidate();
					tag_fre = (int) Math.round(Double.parseDouble(fmstr) * 100);
					sendMsg(RULER_CHANG, fmstr); // set text
				}
			}
			break;
		// ACTION_UP tunes the dragged frequency and then falls into the shared break.
		case MotionEvent.ACTION_UP:
			fm.setFreq(tag_fre);
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fm_left:
			move(-step);
			 if (serch_mode == SharedPreferencesUtil.PRECISE) {
			 stopThread();
			 }
			break;
		case R.id.fm_right:
			move(step);
			if (serch_mode == SharedPreferencesUtil.PRECISE) {
			 	stopThread();
			}
			break;
		case R.id.fm_save_ch:
			// Overwrites the station in the centred slot if one exists. Otherwise it pads with
			// zero-frequency rows up to that slot and appends the station, so with 3 stations and
			// slot 5 it inserts two zeros and then the station.
			area = sharedPreferences.getFmArea();
			int fre = fm.getFreqInt();
			if (mCh.size() > ch_position) {
				FmInfo mf = mCh.get(ch_position);
				mf.setCh_fre(fre);
				mf.setCh_area(area);
				db.save(mf);
			} else {
				for (int i = mCh.size(); i < ch_position; i++) {
					Log.i("tuner_fm", "mCh.size:" + mCh.size() + "ch_position: " + ch_position);
					db.insert(0, area);
				}
				db.insert(fre, area);
			}
			loadRadio();
			ga.notifyDataSetChanged();
			if (serch_mode == SharedPreferencesUtil.PRECISE) {
			 stopThread();
			}
			ch_selecte_state = true;
			break;
		case R.id.fm_serch:
			// The buttons stay disabled until a completion branch or stopThread enables them
			// again.
			fm_serch.setEnabled(false);
			next.setEnabled(false);
			pre.setEnabled(false);
			searchThread = new SearchThread();
			searchThread.start();
			state = 0;
			break;
		case R.id.fm_set:
			openSettings();
			break;
		case R.id.fm_pre:
			searchPre();
			state = 2;
			fm_serch.setEnabled(false);
			next.setEnabled(false);
			pre.setEnabled(false);
			break;
		case R.id.fm_next:
			searchNext();
			state = 1;
			fm_serch.setEnabled(false);
			next.setEnabled(false);
			pre.setEnabled(false);
			break;
		}
	}

	class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Example: position 17 with len 15 is slot 2.
			ch_position = position % len;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	class GalleryOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stops any running worker, then tunes only slots that hold a stored, non-zero
			// frequency.
			stopThread();
			int pos = position % len;
			select_position = pos;
			ga.notifyDataSetChanged();
			if (pos < mCh.size() && mCh.get(pos).getCh_fre() != 0) {
				sendMsg(CH_CHANG);
			}
		}
	}

	class GalleryItemLongClicListener implements AdapterView.OnItemLongClickListener {

		@SuppressWarnings("unused")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			stopThread();
			// Returning false lets the click handling continue.
			item_long_position = position % len;
			show_delete_dialog();
			return false;
		}

	}

	/**
	 * getCount is Integer.MAX_VALUE, so the gallery scrolls as if endless, and position % len
	 * picks the slot. A slot that is empty or zero shows no frequency.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private Context mContext;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			int j = position % len;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(mContext, R.layout.ch_radio, null);
				holder.pic = view.findViewById(R.id.image);
				holder.text = view.findViewById(R.id.fre);
				holder.ch = view.findViewById(R.id.ch);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			if (select_position != j) {
				holder.pic.setImageDrawable(mBitmaps.get(j));
			} else if (select_position == j) {
				BitmapDrawable mBitmapDrawable = new BitmapDrawable(ch_map);
				holder.pic.setImageDrawable(mBitmapDrawable);
			}
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			if ((j < mCh.size()) && (mCh.get(j).getCh_fre() != 0)) {
				holder.text.setText((mCh.get(j).getCh_fre()) / 100d + "");
			} else {
				holder.text.setText("");
			}
			holder.ch.setText((j + 1) + "");
			return view;

		}

		class ViewHolder {

			private ImageView pic;
			private TextView text;
			private TextView ch;

		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Any key not listed maps to "0".
	 */
	private String keyCodeToNumber(int key_code) {
		switch (key_code) {
		case KeyEvent.KEYCODE_0:
			return "0";
		case KeyEvent.KEYCODE_1:
			return "1";
		case KeyEvent.KEYCODE_2:
			return "2";
		case KeyEvent.KEYCODE_3:
			return "3";
		case KeyEvent.KEYCODE_4:
			return "4";
		case KeyEvent.KEYCODE_5:
			return "5";
		case KeyEvent.KEYCODE_6:
			return "6";
		case KeyEvent.KEYCODE_7:
			return "7";
		case KeyEvent.KEYCODE_8:
			return "8";
		case KeyEvent.KEYCODE_9:
			return "9";
		}
		return "0";
	}

	/**
	 * The Home key shuts the radio down through Back(); the recent-apps reason and other reasons
	 * are ignored.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";

		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(SYSTEM_REASON);

				if (reason != null) {

					if (reason.equals(SYSTEM_HOME_KEY)) {

						// handlerhome
						Log.i(TAG, "******KEY_BACK*****");
						 Back();
						 closeNotOptionFm();
					}

					else if (reason.equals(SYSTEM_RECENT_APPS)) {

						// recent apps button: nothing to do

					}

				}

			}
		}
	}
	/**
	 * A single thread, so the loading steps in onCreate run in order off the UI thread.
	 */
	private ExecutorService controlPool;
	/**
	 * The page-close broadcast only finishes the activity; onStop and onDestroy then run the
	 * shutdown.
	 */
	private class FmOptionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			switch(action){
			case WIDGET_CLOSE_FM_PAGE:
				finish();
				break;
			
			}
		}
		
	}

}
