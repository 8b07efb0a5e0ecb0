/*
 * Stand-in for the device's PT2314 audio processor library libpt2314jni: it keeps the state that
 * com.android.pt2314.NativePT2314 gives it (input switch, volumes, tone, balance, EQ) and answers
 * from that state. Every call returns 0 on an open handle and -1 otherwise.
 */
#include <jni.h>

#define CHANNELS 8

static int handle, is_open, audio_switch, switch_value, volume[CHANNELS], att[CHANNELS][2];
static int bass, treble, master, balance, eq, muted;

#define OK(id) (is_open && (id) == handle)

JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Open(JNIEnv *e, jobject o) {
	is_open = 1;
	return ++handle;
}

JNIEXPORT void JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Close(JNIEnv *e, jobject o, jint id) {
	if (OK(id)) is_open = 0;
}

JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314SetVolume(JNIEnv *e, jobject o, jint id, jint ch, jint v) {
	if (!OK(id) || ch < 0 || ch >= CHANNELS) return -1;
	volume[ch] = v;
	muted = v == 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Get_1audio_1switch(JNIEnv *e, jobject o, jint id) {
	return is_open ? audio_switch : -1;
}

JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Set_1spk_1att_1L_1R(JNIEnv *e, jobject o, jint id, jint ch, jint updown, jboolean left) {
	if (!OK(id) || ch < 0 || ch >= CHANNELS) return -1;
	att[ch][left ? 0 : 1] += updown;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Set_1audio_1switch(JNIEnv *e, jobject o, jint id, jint ch, jint v) {
	if (!OK(id)) return -1;
	audio_switch = ch;
	switch_value = v;
	return 0;
}

#define ADJUST(name, var) \
JNIEXPORT jint JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Set_1##name(JNIEnv *e, jobject o, jint id, jint updown) { \
	if (!OK(id)) return -1; \
	var += updown; \
	return 0; \
}
ADJUST(bass, bass)
ADJUST(treble, treble)
ADJUST(master_1volume, master)
ADJUST(speaker_1balance, balance)
ADJUST(eq_1mode, eq)

JNIEXPORT jboolean JNICALL Java_com_android_pt2314_NativePT2314_native_1PT2314Get_1mute_1flag(JNIEnv *e, jobject o, jint id) {
	return OK(id) && muted;
}
