/*
 * Stand-in for the device's FM tuner library libfmjni: a tuner simulated in C behind the natives
 * of com.android.fm.ILocalFm. Frequencies are in 1/100 MHz. Stations and their signal strengths
 * come from the environment variable FM_STATIONS ("freq:strength,..."), or the defaults below.
 * Each tune takes TUNE_US, as a real tuner needs time to lock. A closed or unknown handle reads
 * frequency 0, which the app treats as a tuner that is not ready.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_STATIONS 64
#define STEP 10
#define TUNE_US 2000

static const char *DEFAULT_STATIONS = "7800:40,8980:55,9580:70,10170:45,10570:30";
static int station_freq[MAX_STATIONS], station_strength[MAX_STATIONS], station_count;
static int handle, is_open, freq, band_min = 8750, band_max = 10800, volume = 10, muted, last_found;

static void load_stations(void) {
	const char *spec = getenv("FM_STATIONS");
	char *copy = strdup(spec ? spec : DEFAULT_STATIONS), *save = NULL, *item;
	station_count = 0;
	for (item = strtok_r(copy, ",", &save); item && station_count < MAX_STATIONS; item = strtok_r(NULL, ",", &save)) {
		char *colon = strchr(item, ':');
		station_freq[station_count] = atoi(item);
		station_strength[station_count++] = colon ? atoi(colon + 1) : 50;
	}
	free(copy);
}

static int strength_at(int f) {
	for (int i = 0; i < station_count; i++) {
		if (station_freq[i] == f) return station_strength[i];
	}
	return 0;
}

static int valid(jint id) { return is_open && id == handle; }

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmOpen(JNIEnv *env, jclass cls) {
	load_stations();
	is_open = 1;
	if (freq == 0) freq = band_min;
	return ++handle;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmInit(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_android_fm_ILocalFm_native_1fmClose(JNIEnv *env, jclass cls, jint id) {
	if (valid(id)) is_open = 0;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmGetValid(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? strength_at(freq) > 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmGetAnsr(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? last_found : -1;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmSetFreq(JNIEnv *env, jclass cls, jint id, jint f) {
	if (!valid(id)) return -1;
	usleep(TUNE_US);
	freq = f;
	return strength_at(freq);
}

JNIEXPORT void JNICALL Java_com_android_fm_ILocalFm_native_1fmSetArea(JNIEnv *env, jclass cls, jint id, jint area) {
	if (!valid(id)) return;
	band_min = area == 2 ? 7600 : 8750;
	band_max = area == 2 ? 9000 : 10800;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmGetFreq(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? freq : 0;
}

JNIEXPORT void JNICALL Java_com_android_fm_ILocalFm_native_1fmMute(JNIEnv *env, jclass cls, jint id, jboolean m) {
	if (valid(id)) muted = m;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmGetVolume(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? (muted ? 0 : volume) : -1;
}

JNIEXPORT void JNICALL Java_com_android_fm_ILocalFm_native_1fmSetVolume(JNIEnv *env, jclass cls, jint id, jint v) {
	if (valid(id)) volume = v;
}

JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmGetSignalStrength(JNIEnv *env, jclass cls, jint id) {
	return valid(id) ? strength_at(freq) : -1;
}

/* Steps from the current frequency to the next station in the direction: 0 when one is found and
 * tuned, 1 when the band edge is reached first (the frequency then stays at that edge). */
JNIEXPORT jint JNICALL Java_com_android_fm_ILocalFm_native_1fmSeek(JNIEnv *env, jclass cls, jint id, jboolean up, jboolean losemute) {
	if (!valid(id)) return -1;
	for (int f = freq + (up ? STEP : -STEP); f >= band_min && f <= band_max; f += up ? STEP : -STEP) {
		usleep(TUNE_US / 4);
		if (strength_at(f) > 0) {
			freq = last_found = f;
			return 0;
		}
	}
	freq = up ? band_max : band_min;
	return 1;
}
