/*
 * Holds a bounded, newest-first list of server-sent events so a reconnecting client can be sent
 * what it missed. add pushes at the front and drops the oldest entry once maxSize is reached.
 * eventsAfter walks from the newest entry until it meets an id not greater than the one given,
 * then returns the collected events oldest-first. Additions and walks lock on the list itself.
 */
package renvivik.controleacesso.servlet.eventlog;

import renvivik.controleacesso.dto.SSEEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventCache {

    // newest event first
    private LinkedList<SSEEvent> events = new LinkedList<SSEEvent>();
    /**
     * Default capacity is 25 events.
     */
    private int maxSize = 25;

    public EventCache() {
    }

    public EventCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void add(SSEEvent e) {
        if (e == null) {
            return;
        }
        synchronized (events) {
            if (events.size() == maxSize) {
                events.removeLast();
            }
            events.addFirst(e);
        }
    }

    /**
     * Relies on ids falling from front to back: with cached ids 7, 6, 5 and id 5 it collects 7 and
     * 6, stops at 5, and returns 6, 7.
     */
    public List<SSEEvent> eventsAfter(int id) {
        List<SSEEvent> eventos = new ArrayList<SSEEvent>();
        if (events.size() < 1) return eventos;
        synchronized (events) {
            Iterator<SSEEvent> it = events.iterator();
            while (it.hasNext()) {
                SSEEvent v = it.next();
                // An event without an id also stops the walk, so nothing older than it is
                // returned.
                if (v != null && v.id() != null && v.id() > id) {
                    eventos.add(v);
                } else {
                    break;
                }
            }
        }
        Collections.reverse(eventos);
        return eventos;
    }

    public long latestId() {
        if (events.size() > 0) {
            SSEEvent event = events.peekFirst();
            if (event != null) {
                if (event.id() != null) {
                    return event.id();
                }
            }
        }
        // Returns -1 when the cache is empty or the newest event has no id.
        return -1;
    }

    public int size() {
        return events.size();
    }

}
