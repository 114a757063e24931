package com.example.bithumbtrader;

/** The build's constants, in the form Android's build tools write them. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.example.bithumbtrader";
}
