// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): log levels.
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel { DEBUG, NONE }
}
