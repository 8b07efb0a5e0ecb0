/*
 * Sends text or byte commands to a native service over an Android local socket and returns the
 * service's reply as a string. Each call to sendMsg or sendByte opens a new connection through
 * openSocket, writes one request, makes one read, trims the reply and closes the streams and
 * socket. The public string fields are command texts built from a shared "YZ" prefix, and the
 * wrapper methods pass them, sometimes with a caller-supplied suffix, to sendMsg. sLatestCmd is
 * static state that each sendMsg call overwrites with the text it is about to send.
 */
package com.jalrenex.knob.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * The name of the service's socket, which sendMsg and sendByte pass to openSocket.
     */
    public final static String SOCKET_NAME = "vild";
    /**
     * Nothing in this class changes the flag, so isDebug always returns true.
     */
    private static boolean mIsDebug = true;
    public static String sLatestCmd;
    public static Handler sLastHandle;

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static final String TAG = "SNT-UTILs";

    /**
     * Returns a connected socket with a 3000 ms timeout, or null after closing the half-made
     * socket if connect or setSoTimeout throws, so every caller must check for null.
     */
    private static LocalSocket openSocket(String socketName) {
        LocalSocket ls = null;
        try {
            ls = new LocalSocket();
            // The RESERVED namespace resolves the name among the system's reserved sockets, not as
            // a filesystem path.
            ls.connect(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.RESERVED));
            ls.setSoTimeout(3000);
            return ls;
        } catch (IOException e) {
            if (ls != null)
                closeSocket(ls);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes the socket, and with it its streams, on the paths that return no socket or no reply.
     */
    private static void closeSocket(LocalSocket ls) {
        try {
            ls.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed reply, or null if the socket cannot be opened, the message is empty, or
     * any I/O step throws; a null msg throws NullPointerException at the length check.
     */
    public static String sendMsg(String msg) {
        LocalSocket ls;
        String res = null;
        ls = openSocket(SOCKET_NAME);
        if (ls == null) {
            Log.e(TAG, "openSocket Failed!");
            return null;
        }
        if (msg.length() == 0) {
            Log.e(TAG, "Failed! MSG value is null. " + msg);
            closeSocket(ls);
            return null;
        }
        try {
            // This replaces the 3000 ms timeout set in openSocket, so a reply that takes longer
            // than one second ends in an IOException and a null result.
            ls.setSoTimeout(1000); // 设置读写的超时时间,
            // This is set before the write, so it holds the command even when the write or the
            // read then fails.
            sLatestCmd = msg;
            byte[] buffer = msg.getBytes();
            OutputStream os = ls.getOutputStream();
            os.write(buffer);
            os.flush();

            InputStream is = ls.getInputStream();
            // Only one read is made, so the result is whatever arrived first, capped at the
            // receive buffer size.
            buffer = new byte[ls.getReceiveBufferSize()];
            is.read(buffer);
            res = new String(buffer);
            // The unread tail of the buffer stays zero, and trim removes those NUL characters
            // along with any surrounding whitespace.
            res = res.trim();
            is.close();
            os.close();
            ls.close();

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket(ls);
        }

        return null;
    }

    /**
     * Works like sendMsg but sends raw bytes behind a marker byte and does not update sLatestCmd.
     */
    public static String sendByte(byte[] data) {
        LocalSocket ls;
        String res = null;
        ls = openSocket(SOCKET_NAME);
        if (ls == null) {
            Log.e(TAG, "openSocket Failed!");
            return null;
        }
        if (data.length == 0) {
            Log.e(TAG, "Failed! data value is null. " + data);
            closeSocket(ls);
            return null;
        }
        try {
            ls.setSoTimeout(1000); // 设置读写的超时时间
            byte[] buffer = new byte[1 + data.length];

            // 数据前加 0x80 标志字节
            System.arraycopy(data, 0, buffer, 1, data.length);
            // For example, data {0x01, 0x02} becomes {0x80, 0x01, 0x02}, so three bytes are
            // written.
            buffer[0] = (byte) 0x80;
            OutputStream os = ls.getOutputStream();
            os.write(buffer, 0, buffer.length);
            os.flush();

            InputStream is = ls.getInputStream();
            buffer = new byte[ls.getReceiveBufferSize()];
            is.read(buffer);
            res = new String(buffer);
            res = res.trim();
            is.close();
            os.close();
            ls.close();

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "xxxxxxxx e.printStackTrace()xxxxxxxxxxxxxxxxxxxx");
            closeSocket(ls);
        }

        return null;
    }

    /*
     * TODO 按键命令
     */
    public static void sendKey(int key) {

        sendMsg("YZ" + "_ON_" + "20161212092324");// 发送YZ_ON_20161212092324
    }

    /**
     * TODO 设置主控id
     */

    public static String MCU_ID = "YZ_ID_";

    public static void setMCUID(String year, String data) {

        sendMsg(MCU_ID);
    }

    /**
     * TODO 设置开机时间
     *
     * @param data
     */
    public static String SET_TIME = "YZ_TIME_YZ_OFF_", SET_DATE = "YZ" + "_DATE_";

    /**
     * For example, setPowerOn("0") sends "YZ_ON_0", which is the same text as DISABLE_POWER_ON.
     */
    public static String POWER_ON = "YZ" + "_ON_";

    public static void setPowerOn(String data) {

        sendMsg(POWER_ON + data);
    }

    /**
     * TODO 设置定时关机
     *
     * @param data 定时关机时间
     */
    public static String POWER_OFF = "YZ" + "_OFF_";

    /**
     * For example, setPowerOff("0") sends "YZ_OFF_0", the same text as DISABLE_POWER_OFF.
     */
    public static void setPowerOff(String data) {
        sendMsg(POWER_OFF + data);
    }

    /**
     * TODO 取消定时开机功能
     */
    public static String DISABLE_POWER_ON = "YZ" + "_ON_" + "0";

    public static void disablePowerOn() {
        sendMsg(DISABLE_POWER_ON);
    }

    /**
     * TODO 取消定时关机功能
     */
    public static String DISABLE_POWER_OFF = "YZ" + "_OFF_" + "0";

    public static void disablePowerOff() {
        sendMsg(DISABLE_POWER_OFF);
    }

    /**
     * TODO 设置音量静音
     */
    public static String MUTE = "YZ" + "_MUTE_" + "1";
    /**
     * MUTE and UNMUTE are complete commands that differ only in the final "1" or "0" and can be
     * passed to sendMsg as they are.
     */
    public static String UNMUTE = "YZ" + "_MUTE_" + "0";

    /**
     * TODO 控制对应的通道
     */
    public static String BT_ON = "YZ" + "_BT_" + "1";
    public static String BT_OFF = "YZ" + "_BT_" + "0";
    public static String HDMI_ON = "YZ" + "_HDMI_" + "1";
    public static String HDMI_OFF = "YZ" + "_HDMI_" + "0";
    public static String AUX_ON = "YZ" + "_AUX_" + "X";
    public static String AUX_OFF = "YZ" + "_AUX_" + "X";// 方法名和提示不符合
    public static String USB_ON = "YZ" + "_USB_" + "1";
    public static String USB_OFF = "YZ" + "_USB_" + "0";
    public static String TF_ON = "YZ" + "_TF_" + "1";
    public static String TF_OFF = "YZ" + "_TF_" + "0";
    public static String LOCAL_ON = "YZ" + "_LOC_" + "1";
    public static String LOCAL_OFF = "YZ" + "_LOC_" + "0";
    /**
     * TODO 设置485方向脚
     */
    public static String DE_HIGH = "YZ" + "_485DE_" + "1";
    public static String DE_LOW = "YZ" + "_485DE_" + "0";

}
