/*
 * Lets the user pick the broadcast area, a squelch level and a search mode, and saves them through
 * SharedPreferencesUtil. initView registers the listeners first and then loads the stored values
 * into the widgets. Checking the stored radio buttons therefore runs the listeners, which set area
 * and serch_mode_id again to the same values. Save writes all three values and closes the screen,
 * while cancel and the menu key close it without saving.
 */
package com.android.fm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.util.SharedPreferencesUtil;

public class Settings extends Activity {
	SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * 0：表示中国 1：表示欧洲 2：表示日本
	 */
	int area;
	/**
	 * 静噪的大小
	 */
	int valid_value;
	/**
	 * valid_max is read from the bar only once, and the stored squelch is valid_max minus the bar
	 * progress.
	 */
	SeekBar valid;
	int valid_max;
	TextView fm_valid_value;
	int serch_mode_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableImmersiveMode();
	}
	/**
	 * Runs on every resume, so the full-screen flags are applied again each time the activity
	 * returns to the foreground.
	 */
	private void enableImmersiveMode() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	private void initView() {
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(Settings.this);
		// areagroup
		RadioGroup area_group = findViewById(R.id.area);
		area_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.china) {
					area = SharedPreferencesUtil.AREA_CHINA;
				} else if (checkedId == R.id.europe) {
					area = SharedPreferencesUtil.AREA_EUROPE;
				} else if (checkedId == R.id.japan) {
					area = SharedPreferencesUtil.AREA_JAPAN;
				}
			}
		});

		// 静噪
		fm_valid_value = findViewById(R.id.valid_value);
		valid = findViewById(R.id.fm_settings_valid);
		valid_max = valid.getMax();
		// Reads the progress on each change, by touch or by key; save uses the last one read here.
		valid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				valid_value = progress;
				fm_valid_value.setText("" + valid_value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// 设置保存
		Button save = findViewById(R.id.setting_save);
		Button cancle = findViewById(R.id.setting_cancle);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sharedPreferencesUtil.setFmArea(area);
				// Inverts the bar: with a maximum of 100 and progress 30, the stored value is 70.
				int fmValid = valid_max - valid_value;
				sharedPreferencesUtil.setFmValid(fmValid);
				sharedPreferencesUtil.setFmSerchMode(serch_mode_id);
				Settings.this.finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Settings.this.finish();
			}
		});
		RadioGroup serch_mode = findViewById(R.id.serch_mode);
		serch_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.precise_serch) {
					serch_mode_id = SharedPreferencesUtil.PRECISE;
				} else if (checkedId == R.id.quick_serch) {
					serch_mode_id = SharedPreferencesUtil.QUICK;
				}
			}
		});
		// 设置默认
		area = sharedPreferencesUtil.getFmArea();
		// Relies on the radio buttons being the first three children, in China, Europe, Japan
		// order. An unknown stored value leaves nothing checked and keeps area as loaded.
		switch (area) {
		case SharedPreferencesUtil.AREA_CHINA:
			RadioButton chinaButton = (RadioButton) area_group.getChildAt(0);
			chinaButton.setChecked(true);
			break;
		case SharedPreferencesUtil.AREA_EUROPE:
			RadioButton europeButton = (RadioButton) area_group.getChildAt(1);
			europeButton.setChecked(true);
			break;
		case SharedPreferencesUtil.AREA_JAPAN:
			RadioButton japanButton = (RadioButton) area_group.getChildAt(2);
			japanButton.setChecked(true);
			break;
		default:
			break;
		}
		// 设置默认
		serch_mode_id = sharedPreferencesUtil.getFmSerchMode();
		// Uses the same child-order rule, with precise search first and quick search second.
		switch (serch_mode_id) {
		case SharedPreferencesUtil.PRECISE:
			RadioButton preciseButton = (RadioButton) serch_mode.getChildAt(0);
			preciseButton.setChecked(true);
			break;
		case SharedPreferencesUtil.QUICK:
			RadioButton quickButton = (RadioButton) serch_mode.getChildAt(1);
			quickButton.setChecked(true);
			break;
		default:
			break;
		}
		// 静噪初始化
		valid_value = sharedPreferencesUtil.getFmValid();
		// Reverses the inversion used on save, so a stored 70 with a maximum of 100 puts the bar
		// back at 30.
		valid_value = valid_max - valid_value;
		valid.setProgress(valid_value);
		fm_valid_value.setText("" + valid_value);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key closes the screen and consumes the event, without saving.
		case KeyEvent.KEYCODE_MENU:
			Settings.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
