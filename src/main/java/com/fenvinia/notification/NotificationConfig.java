/*
 * Serializable holder for a notification's title, text, small-icon resource and click action. It
 * is built either through create() and the chained setters or through one of the two public
 * constructors. getTitle and getText return an empty string instead of null, while icon stays 0
 * and action stays null until something sets them.
 */
package com.fenvinia.notification;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class NotificationConfig implements Serializable {
    private String title;
    private String text;
    private int icon;
    private NotificationAction action;

    /**
     * Private, so an empty config can only be made through create(), which then relies on the
     * setters to fill it in.
     */
    private NotificationConfig() {
    }

    public static NotificationConfig create() {
        NotificationConfig config = new NotificationConfig();
        return config;
    }

    public NotificationConfig setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    public NotificationConfig setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public int getIcon() {
        return this.icon;
    }


    public String getTitle() {
        // A null title, for example from create() with no setTitle call, reads as "" so callers
        // can pass it straight to the notification builders.
        if (title == null) {
            return "";
        }

        return title;
    }

    public NotificationConfig(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public NotificationConfig setIcon(@NonNull int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationConfig(String title, String text, int icon, NotificationAction action) {
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.action = action;
    }

    public NotificationAction getAction() {
        return action;
    }

    public NotificationConfig setAction(@NonNull NotificationAction action) {
        this.action = action;
        return this;
    }

    public String getText() {
        if (text == null) {
            return "";
        }
        return text;
    }
}
