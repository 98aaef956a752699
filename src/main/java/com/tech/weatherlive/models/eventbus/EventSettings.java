/*
 * Events a MessageEventSettings carries; SCROLL_TAB_NOW_TO_TOP is the only one.
 */
package com.tech.weatherlive.models.eventbus;

public enum EventSettings {
    SCROLL_TAB_NOW_TO_TOP
}
