// Stand-in for the weather SDK's EventBus events: whether the auto-start warning icon shows.
package com.techteam.weathersdk.event;

public enum IconWarningType {
    SHOW_ICON_WARNING, HIDE_ICON_WARNING
}
