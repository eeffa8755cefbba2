// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): a frame of native ads (never made here).
package com.mintegral.msdk.out;

public class Frame {
}
