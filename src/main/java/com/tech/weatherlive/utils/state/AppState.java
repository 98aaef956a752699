package com.tech.weatherlive.utils.state;

/**
 * Process-wide state of the app's screens.
 */
public class AppState {
    /** Set once home has been opened in this process. */
    public static boolean isMainOpened = false;
}
