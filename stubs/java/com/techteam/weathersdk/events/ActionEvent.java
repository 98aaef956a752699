// Stand-in for the weather SDK's EventBus events: actions for the home screen.
package com.techteam.weathersdk.events;

public enum ActionEvent {
    OPEN_NAV_MENU, DARK_BACKGROUND_ENABLE, FINISH_APP
}
