package com.tech.weatherlive.models.eventbus;

/**
 * EventBus message about a settings-driven change of the home screen.
 */
public class MessageEventSettings {
    public final EventSettings event;

    public MessageEventSettings(EventSettings event) {
        this.event = event;
    }
}
