// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): a banner's size.
package com.mintegral.msdk.out;

public class BannerSize {

    final int width;
    final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
