/*
 * Serializable holder for a type, an event URL and an id; the strings start empty and
 * downloadMonitors stays null until assigned.
 */
package com.dradenix.mjad.gdt.data;

import java.io.Serializable;

public class AdAppConversionEventData implements Serializable {
    public static final long serialVersionUID = 1L;

    public AdAppConversionEventData() {

    }

    public String type = "";
    public String eventUrl = "";
    public long id;

    public DownloadMonitors downloadMonitors;

}
