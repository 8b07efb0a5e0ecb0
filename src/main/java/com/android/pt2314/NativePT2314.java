/*
 * Loads the pt2314jni native library once, when the class is first used, and exposes a single
 * lazily created instance whose constructor opens a native handle. Every public setter forwards
 * that handle together with its own arguments unchanged to the matching native method and ignores
 * the int result, so a failure on the native side is never reported to the caller. terminate
 * closes the handle and clears the shared reference, so the next getNativePT2314 call opens a new
 * handle.
 */
package com.android.pt2314;

/**
 * 声音开关控制pt2314音频处理ic,包括音量调节，音效调节等
 */
public class NativePT2314 {

	/**
	 * Codes for the channel parameter of the setters; nothing in this class checks a passed
	 * channel against them.
	 */
	public static final int AUX_CHANNEL = 1;
	public static final int FM_CHANNEL = 2;
	public static final int ANDROID_CHANNEL = 3;
	public static final int BT_CHANNEL = 4;
	private static NativePT2314 obj = null;
	/**
	 * Stays -1 only until the constructor stores whatever native_PT2314Open returned; every native
	 * call receives it unchanged.
	 */
	private int id = -1;

	static {
		// If the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError
		// and no instance can ever be made.
		System.loadLibrary("pt2314jni");
	}

	private NativePT2314() {
		id = native_PT2314Open();
	}

	public static NativePT2314 getNativePT2314() {
		if (obj == null)
			obj = new NativePT2314();
		return obj;
	}

	/**
	 * The instance keeps its now-closed id, so callers must fetch a fresh object through
	 * getNativePT2314 rather than reuse this one.
	 */
	public void terminate() {
		native_PT2314Close(id);
		obj = null;
	}

	public void pt2314SetVolume(int channel, int value) {
		native_PT2314SetVolume(id, channel, value);
	}

	public void pt2314SetSpkAtt_L_R(int channel, int updown_flags, boolean is_left) {
		native_PT2314Set_spk_att_L_R(id, channel, updown_flags, is_left);
	}

	public void pt2314SetAudioSwitch(int channel, int value) {
		native_PT2314Set_audio_switch(id, channel, value);
	}

	public void pt2314SetBass(int updown_flags) {
		native_PT2314Set_bass(id, updown_flags);
	}

	public void pt2314SetTreble(int updown_flags) {
		native_PT2314Set_treble(id, updown_flags);
	}

	public void pt2314Set_master_volume(int updown_flags) {
		native_PT2314Set_master_volume(id, updown_flags);
	}

	public void pt2314Set_speaker_balance(int updown_flags) {
		native_PT2314Set_speaker_balance(id, updown_flags);
	}

	public void pt2314Set_eq_mode(int updown_flags) {
		native_PT2314Set_eq_mode(id, updown_flags);
	}


	public native int native_PT2314Open();

	public native void native_PT2314Close(int id);

	public native int native_PT2314SetVolume(int id, int channel, int value);

	public native int native_PT2314Get_audio_switch(int id);

	public native int native_PT2314Set_spk_att_L_R(int id, int channel, int updown_flags, boolean is_left);

	public native int native_PT2314Set_audio_switch(int id, int channel, int value);

	public native int native_PT2314Set_bass(int id, int updown_flags);

	public native int native_PT2314Set_treble(int id, int updown_flags);

	public native int native_PT2314Set_master_volume(int id, int updown_flags);

	public native int native_PT2314Set_speaker_balance(int id, int updown_flags);

	public native int native_PT2314Set_eq_mode(int id, int updown_flags);

	public native boolean native_PT2314Get_mute_flag(int id);
}
