/*
 * Sets the owning ObserverRegistry's shared reference to null, then calls onChanged on each
 * registered observer, so observers run after the value is cleared.
 */
package unnamed;

final class ClearAndNotifyRunnable implements Runnable {
    
    final ObserverRegistry owner;

    ClearAndNotifyRunnable(final ObserverRegistry registry) {
        super();
        owner = registry;
    }

    @Override
    public void run() {
        owner.reference.set(null);
        for (final ObserverRegistry.Observer e : owner.observers) {
            e.onChanged();
        }
    }
}
