// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): which views of
// a layout show a native ad's parts.
package com.mopub.nativeads;

public class ViewBinder {

    private ViewBinder() {
    }

    public static class Builder {

        public Builder(int layoutId) {
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
