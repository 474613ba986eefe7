package inject;

import javax.inject.Provider;

/**
 * What every module factory is: a Provider whose get() asks its module for a new instance, so a
 * component can wrap it in DoubleCheck for a singleton or call it each time. Factories that offer
 * only a static proxyProvide... entry hold no module, so they have no instance to give.
 */
public interface InstanceProvider<T> extends Provider<T> {
    @Override
    default T get() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " offers a static entry only");
    }
}
