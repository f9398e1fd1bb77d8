/*
 * A static publish-subscribe hub keyed by ApplicationEvent. notify delivers an argument
 * synchronously on the caller's thread to every listener of the event, or stores it when the event
 * has no listeners. subscribe replays the stored arguments for its event in order and then clears
 * them, so a late subscriber still gets earlier events. All public methods synchronize on the
 * class, so listener callbacks run while that lock is held.
 */
package com.dortedex.acc;

import com.dortedex.acc.enums.ApplicationEvent;
import com.dortedex.acc.interfaces.ApplicationEventListener;
import com.dortedex.lib.log.AxisLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationEventBroker {

    private static HashMap<ApplicationEvent, CopyOnWriteArrayList<ApplicationEventListener>> listeners = new HashMap<>();
    /**
     * Arguments that were published while their event had no listener, held in publish order per
     * event.
     */
    private static HashMap<ApplicationEvent, List<Object>> unpublishedEvents = new HashMap<>();

    public static final Object emptyArgument = new Object();

    public static synchronized void subscribe(ApplicationEvent event, ApplicationEventListener applicationEventListener) {
        CopyOnWriteArrayList<ApplicationEventListener> e = listeners.get(event);

        if (e == null) {
            e = new CopyOnWriteArrayList<ApplicationEventListener>();

            listeners.put(event, e);
        }

        e.add(applicationEventListener);
        AxisLog.d("Listener: " + applicationEventListener.toString() + " subscribed the event: " + event);
        // Replay happens after the add, so the new listener receives every cached argument.
        sendCachedEvents(event);
    }

    public static synchronized void unsubscribe(ApplicationEvent event, ApplicationEventListener applicationEventListener) {
        CopyOnWriteArrayList<ApplicationEventListener> e = listeners.get(event);

        if (e != null) {
            e.remove(applicationEventListener);
            AxisLog.d("Listener: " + applicationEventListener.toString() + " unsubscribed the event: " + event);
        }
    }

    public static synchronized int notify(ApplicationEvent event, Object o) {
        CopyOnWriteArrayList<ApplicationEventListener> e = listeners.get(event);

        if (e != null && !e.isEmpty()) {

            for (ApplicationEventListener listener : e) {
                listener.onEvent(event, o);
            }

            // The return value is the number of listeners called; 0 means the argument was cached
            // instead.
            return e.size();
        }

        AxisLog.d("Currently no event listeners for: " + event);
        // else we let the publishers hold the event until there are subscribers.
        cacheEvent(event, o);
        return 0;
    }

    public static synchronized void clear() {
        // Only cached events are dropped; subscriptions stay in place.
        unpublishedEvents.clear();
    }

    private static void cacheEvent(ApplicationEvent event, Object o){
        List<Object> eventargs = unpublishedEvents.get(event);

        if(eventargs == null){
            eventargs = new CopyOnWriteArrayList<>();
            unpublishedEvents.put(event,eventargs);
        }

        eventargs.add(o);
    }

    private static synchronized void sendCachedEvents(ApplicationEvent event){
        List<Object> unpublishedEventargs = unpublishedEvents.get(event);
        if(unpublishedEventargs != null){
            for(Object arg : unpublishedEventargs){
                // Each replayed argument goes through notify, so it reaches every listener
                // registered for the event, not only the new one.
                notify(event, arg);
            }
            // Cleared after the loop, so each cached argument is delivered once.
            unpublishedEventargs.clear();
        }
    }
}
