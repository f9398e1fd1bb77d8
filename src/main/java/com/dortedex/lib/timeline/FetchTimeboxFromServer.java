package com.dortedex.lib.timeline;

/**
 * Loads the events of a timebox from the device recording them. The implementation stores them
 * and marks the timebox done, or marks it with an error.
 */
public interface FetchTimeboxFromServer {

    void execute(Timebox timebox);

    String getSerialNumber();

    int getVideoSource();
}
