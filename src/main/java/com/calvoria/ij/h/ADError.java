/*
 * Holds an ad error's code and message; toString prints them as code,msg with no space between.
 */
package com.calvoria.ij.h;

/**
 * 广告错误
 */
public class ADError {
    private final int code;
    private final String msg;

    public ADError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + "," + msg;
    }
}
