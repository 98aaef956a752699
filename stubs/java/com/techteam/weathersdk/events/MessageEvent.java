// Stand-in for the weather SDK's EventBus events: a message with its type.
package com.techteam.weathersdk.events;

public class MessageEvent {
    public final Type type;

    public MessageEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        RECREATE_APP, DISABLE_CURRENT_LOCATION, ACTIVE_CURRENT_LOCATION
    }
}
