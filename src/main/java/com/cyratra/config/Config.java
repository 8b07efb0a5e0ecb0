/*
 * Picks storage directories and serial device nodes for the hardware model named by the DEVICE
 * constant, and holds fixed feature flags. Every getter compares DEVICE with DEVICE_YZ52 and
 * returns the _52 value on a match and the _300 value otherwise. As a result, every model other
 * than YZ52, including the YZ62 and all the 300 variants, shares the _300 set. DEVICE and the
 * flags are static final, so choosing another model or feature set means editing them here and
 * rebuilding.
 */
package com.cyratra.config;

public class Config {


    private static final String PATH_52 = "/storage/emulated/0/Music/";
    private static final String DOWNLOAD_PATH_52 = "/storage/emulated/0/Music/yzmusic/";
    private static final String LOCALPATH_52 = "/storage/emulated/";
    private static final String SDPATH_52 = "/storage/extsd";
    private static final String USBPATH_52 = "/storage/usbhost1";
    private static final String BT_DEVICE_52 = "/dev/goc_serial";
    private static final String RS485_DEVICE_52 = "/dev/ttyS2";

    public static final String PATH_300 = "/storage/emulated/0/Music/";
    public static final String DOWNLOAD_PATH_300 = "/storage/emulated/0/Music/yzmusic/";
    public static final String LOCALPATH_300 = "/storage/emulated/";
    public static final String SDPATH_300 = "/storage/sdcard1";
    public static final String USBPATH_300 = "/storage/usbdisk1";
    private static final String BT_DEVICE_300 = "/dev/ttyAMA2";
    private static final String RS485_DEVICE_300 = "/dev/ttyAMA1";

    /**
     * With DEVICE set to DEVICE_YZ300_ABROAD, the check fails and PATH_300 is returned; both
     * constants hold the same directory.
     */
    public static String getPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return PATH_52;
        } else {
            return PATH_300;
        }
    }

    public static String getDownloadPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return DOWNLOAD_PATH_52;
        } else {
            return DOWNLOAD_PATH_300;
        }
    }

    public static String getLocalPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return LOCALPATH_52;
        } else {
            return LOCALPATH_300;
        }
    }

    /**
     * Only this getter, the USB getter and the two device-node getters return different values for
     * the two sets: for example "/storage/extsd" for YZ52 against "/storage/sdcard1" for the
     * others.
     */
    public static String getTFPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return SDPATH_52;
        } else {
            return SDPATH_300;
        }
    }

    public static String getUSBPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return USBPATH_52;
        } else {
            return USBPATH_300;
        }
    }

    /**
     * The device-node constants are private for both sets, so callers can reach them only through
     * this getter and getBTPath.
     */
    public static String getRs485Path() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return RS485_DEVICE_52;
        } else {
            return RS485_DEVICE_300;
        }
    }

    public static String getBTPath() {
        if (DEVICE.equals(DEVICE_YZ52)) {
            return BT_DEVICE_52;
        } else {
            return BT_DEVICE_300;
        }
    }

    /**
     * AUX是否为支持自动识别模块
     */
    public static final boolean AUX_AUTO_MODULE = false;
    
    /**
     * 是否为支持485通讯模块
     */
    public static final boolean RS485_MODULE = false;
    
    
    /**
     * 是否为蓝牙听歌模式
     */
    public static final boolean TING_MODULE = true;

    /**
     * 是否为微信模块
     */
    public static final boolean WEBCHAT_MODULE = true;
    
    /**
     * 是否仅为实际应用的RTSP模块
     */
    public static final boolean RTSP_MODULE = false;
    
    /**
     * 是否为虚拟按键
     */
    public static final boolean VIRTUAL_KEY = true;

    public static final String DEVICE_YZ300_CHINA = "YZ300_CHINA";
    public static final String DEVICE_ZX300_CHINA = "ZX300_CHINA";
    public static final String DEVICE_YZ300_ABROAD = "YZ300_ABROAD";
    public static final String DEVICE_ZX300_ABROAD = "ZX300_ABROAD";
    public static final String DEVICE_YZ62 = "YZ62";
    public static final String DEVICE_YZ52 = "YZ52";

    /**
     * Only DEVICE_YZ52 changes what the getters return; any other model constant here gives the
     * _300 paths.
     */
    public static final String DEVICE = DEVICE_YZ300_ABROAD;

}
