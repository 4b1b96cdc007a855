/*
 * Holds four String values for one entry as a serializable bean. Getters return what the matching
 * setters last stored, or null if unset, with no checks or conversion.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

public class NotifcationData implements Serializable {
    private String notify_title;
    private String notify_type;
    private String notify_msg;
    /**
     * notify_date is kept as a raw string, so no date parsing or ordering happens in this class.
     */
    private String notify_date;

    public String getNotify_title() {
        return notify_title;
    }

    public void setNotify_title(String notify_title) {
        this.notify_title = notify_title;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getNotify_msg() {
        return notify_msg;
    }

    public void setNotify_msg(String notify_msg) {
        this.notify_msg = notify_msg;
    }

    public String getNotify_date() {
        return notify_date;
    }

    public void setNotify_date(String notify_date) {
        this.notify_date = notify_date;
    }
}
