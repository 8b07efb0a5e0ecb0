/*
 * Wraps the native fmjni library in a lazily created singleton that opens the radio once and keeps
 * the handle in a static field. Every instance method passes that handle to a matching static
 * native call. So a handle must come from native_fmOpen, through getFmImpl or reGetFmImpl, before
 * any other call is made. terminate closes the handle but leaves the field holding the old value.
 */
package com.android.fm;

import android.util.Log;

public class ILocalFm {
	/**
	 * The handle returned by native_fmOpen; all calls share it, and reGetFmImpl overwrites it.
	 */
	static int mNativeFm;
	private static ILocalFm mfm;

	static {
		/* Load a library named 'libfmjni.so' */
		System.loadLibrary("fmjni");
	}

	public static ILocalFm getFmImpl() {
		if (mfm == null) {
			mfm = new ILocalFm();
		}
		return mfm;
	}

	/**
	 * 重新打开jni和fm的连接
	 */
	public static void reGetFmImpl() {
		// Assigns a fresh handle to the static field; the existing instance keeps working because
		// its methods read the field on every call.
		mNativeFm = native_fmOpen();
	}

	/**
	 * 私有化构造方法，无法从其他的类实例化fm
	 * 
	 */
	private ILocalFm() {
		// 打开FM
		mNativeFm = native_fmOpen();
		Log.i("fmchenzhijun", "native_fmOpen() = " + mNativeFm);
	}

	/**
	 * 初始化
	 * 
	 * @return
	 */
	public int isInit() {
		return native_fmInit(mNativeFm);
	}

	/**
	 * 关闭关闭文件句柄
	 */
	public void terminate() {
		native_fmClose(mNativeFm);
	}

	/**
	 * 搜素获取成功频率
	 * 
	 * @return
	 */
	public int getFreqValid() {
		return native_fmGetValid(mNativeFm);
	}

	/**
	 * 搜索获取频率
	 * 
	 * @return
	 */
	public int getFreqAnsr() {
		return native_fmGetAnsr(mNativeFm);
	}

	/**
	 * 设置频率
	 * 
	 * @return
	 */
	public int setFreq(int freq) {
		return native_fmSetFreq(mNativeFm, freq);
	}

	/**
	 * 设置地区
	 */
	public void setFMArea(int area) {
		native_fmSetArea(mNativeFm, area);
	}

	/**
	 * 获取频率
	 * 
	 * @return
	 */
	public double getFreq() {
		// Divides the native integer by 100, so a native value of 10170 is returned as 101.7.
		return native_fmGetFreq(mNativeFm) / 100.0;
	}

	/**
	 * Returns the undivided native value, for example 10170 where getFreq would give 101.7.
	 */
	public int getFreqInt() {
		return native_fmGetFreq(mNativeFm);
	}

	/**
	 * 是否静音
	 */
	public void mute(boolean ismute) {
		native_fmMute(mNativeFm, ismute);
	}

	/**
	 * 获取音量
	 * 
	 * @return
	 */
	public int getVolume() {
		return native_fmGetVolume(mNativeFm);
	}

	/**
	 * 设置fm音量
	 * 
	 * @param volume
	 */
	public void setVolume(int volume) {
		native_fmSetVolume(mNativeFm, volume);
	}

	/**
	 * 获取信号强度
	 * 
	 * @return
	 */
	public int getSignalStrength() {
		return native_fmGetSignalStrength(mNativeFm);
	}

	/**
	 * 自动搜索频率
	 * 
	 * @return
	 */
	public int seek(boolean seekdirection, boolean losemute) {
		return native_fmSeek(mNativeFm, seekdirection, losemute);
	}

	/**
	 * 搜索频率
	 * 
	 * @param seekdirection
	 *            搜索方向
	 * @return
	 */
	public int seek(boolean seekdirection) {
		// Same as the two-argument seek with losemute fixed to true.
		return native_fmSeek(mNativeFm, seekdirection, true);
	}

	static native int native_fmOpen();

	static native int native_fmInit(int id);

	static native void native_fmClose(int id);

	static native int native_fmGetValid(int id);

	static native int native_fmGetAnsr(int id);

	static native int native_fmSetFreq(int id, int freq);

	static native void native_fmSetArea(int id, int area);

	static native int native_fmGetFreq(int id);

	static native void native_fmMute(int id, boolean ismute);

	static native int native_fmGetVolume(int id);

	static native void native_fmSetVolume(int id, int volume);

	static native int native_fmGetSignalStrength(int id);

	static native int native_fmSeek(int id, boolean seekdirection, boolean losemute);
}
