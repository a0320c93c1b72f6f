/*
 * Stand-in for the registry that ClearAndNotifyRunnable clears: a held value and the observers told of its change.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

class ObserverRegistry {
    final AtomicReference<Object> reference = new AtomicReference<>();
    final List<Observer> observers = new CopyOnWriteArrayList<>();

    interface Observer {
        void onChanged();
    }
}
