/*
 * Carries one result as four mutable fields, an int code, a second int, a String and a Bitmap,
 * read and written through plain getters and setters; nothing is validated, and unset fields keep
 * the Java defaults of 0 and null.
 */
package com.RenviRia;

import android.graphics.Bitmap;

public class DataClass {
    private int ret;
    private int erData;
    private String strRet;
    private Bitmap retBmp;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getErData() {
        return erData;
    }

    public void setErData(int erData) {
        this.erData = erData;
    }

    public String getStrRet() {
        return strRet;
    }

    public void setStrRet(String strRet) {
        this.strRet = strRet;
    }

    public Bitmap getRetBmp() {
        return retBmp;
    }

    public void setRetBmp(Bitmap retBmp) {
        this.retBmp = retBmp;
    }
}
