package com.dortedex.lib.timeline;

/**
 * Kind of a recorded event on the timeline. Declaration order is priority order: PRIO_1 is the
 * highest. It also maps the colors given to UiTimebox.setEventColors, and the names are stored
 * in the event table.
 */
public enum UiEventType {
    PRIO_1,
    PRIO_2,
    PRIO_3,
    PRIO_4
}
