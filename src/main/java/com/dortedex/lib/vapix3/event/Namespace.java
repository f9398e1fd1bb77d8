package com.dortedex.lib.vapix3.event;

/**
 * Topic namespace of an event topic: ONVIF (http://www.onvif.org/ver10/topics), AXIS
 * (http://www.dortedex.com/2009/event/topics), or UNKNOWN before one is known.
 */
public enum Namespace {
    UNKNOWN,
    ONVIF,
    AXIS
}
