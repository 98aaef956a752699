// Stand-in for the weather SDK's EventBus events: asks to show or hide the warning icon.
package com.techteam.weathersdk.event;

public class IconWarningEvent {
    public final IconWarningType type;

    public IconWarningEvent(IconWarningType type) {
        this.type = type;
    }
}
