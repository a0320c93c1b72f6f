package unnamed;

import javax.inject.Provider;

/**
 * Makes the instances that the {@link AppComponent} injects.
 */
public interface InstanceFactory<T> extends Provider<T> {
}
