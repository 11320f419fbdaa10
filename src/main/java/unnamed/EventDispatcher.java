/*
 * Keeps an ordered listener list and delivers each event to every listener in insertion order;
 * broadcast sends key -1 and a null source.
 */
package unnamed;

import java.util.Vector;

public final class EventDispatcher {
    private Vector listeners = new Vector();

    public final void addListener(EventListener listener) {
        // Removing first keeps one entry per listener; re-adding moves it to the end.
        listeners.removeElement(listener);
        listeners.addElement(listener);
    }

    public final void removeListener(EventListener listener) {
        listeners.removeElement(listener);
    }

    public final void broadcast(int eventId) {
        // Size is read once, so a listener added during dispatch is not called in this pass.
        int n = listeners.size();

        for (int i = 0; i < n; ++i) {
            ((EventListener) listeners.elementAt(i)).onEvent(eventId, -1, null);
        }
    }

    public final void broadcastEvent(int eventId, int key, Object source) {
        int n = listeners.size();

        for (int i = 0; i < n; ++i) {
            ((EventListener) listeners.elementAt(i)).onEvent(eventId, key, source);
        }
    }
}
