/*
 * Receives EventDispatcher events: a type id, a key and an optional source.
 */
package unnamed;

public interface EventListener {
    public abstract void onEvent(int type, int key, Object source);
}
