/*
 * Receives numbered messages from a Sprite; PhasedAttacker and Projectile register as their
 * animator's listener.
 */
package unnamed;

public interface MessageListener {
    public abstract void onMessage(Sprite sprite, int message);
}
