// Replacement of the host mediation framework (not served anywhere): a failed load or show, with its code.
package com.ushareit.ads.base;

public class AdException extends Exception {

    private final int mCode;

    public AdException(int code) {
        this(code, "ad error " + code);
    }

    public AdException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
