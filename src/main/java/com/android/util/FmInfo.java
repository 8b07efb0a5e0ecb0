/*
 * Plain holder for one station: ch_fre and ch_area fill the fm_mhz and fm_area columns, while
 * DatabaseUtil.save uses ch_num as the row _id to update.
 */
package com.android.util;

public class FmInfo {
    private int ch_fre;
    private int ch_area;
    private int ch_num;

    public int getCh_num() {
        return ch_num;
    }

    public void setCh_num(int ch_num) {
        this.ch_num = ch_num;
    }

    public int getCh_fre() {
        return ch_fre;
    }

    public void setCh_fre(int ch_fre) {
        this.ch_fre = ch_fre;
    }

    public int getCh_area() {
        return ch_area;
    }

    public void setCh_area(int ch_area) {
        this.ch_area = ch_area;
    }
}
