/*
 * Pairs a text with the Calendar moment it is scheduled at; both fields are public and mutable.
 */
package com.bratetix.player.api.model;

import java.util.Calendar;

public class ScheduledText {

    public String       text;
    public Calendar     scheduledAt;

    public ScheduledText(String text, Calendar scheduledAt) {
        this.text = text;
        this.scheduledAt = scheduledAt;
    }

}
