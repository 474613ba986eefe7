package com.belsavik.justride.sdk.service_locator.module;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A group of dependencies that a {@link ServiceLocator} binds.
 */
public abstract class Module {

    protected abstract void populateDependencies(ServiceLocator serviceLocator, Map<Binding, Object> dependencies);

    /**
     * Called by the ServiceLocator with its own map.
     */
    public void populate(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        populateDependencies(serviceLocator, dependencies);
    }

    /**
     * Binds the object under its own class, and under each superclass and interface that nothing
     * else is bound under yet, so callers can look it up by the type they use.
     */
    protected void addToMap(final Map<Binding, Object> dependencies, final Object dependency) {
        addToMap(dependencies, dependency, null);
    }

    protected void addToMap(final Map<Binding, Object> dependencies, final Object dependency, final String named) {
        if (dependency == null) {
            return;
        }
        final Class<?> own = dependency.getClass();
        dependencies.put(new Binding<>(own, named), dependency);
        final Deque<Class<?>> todo = new ArrayDeque<>();
        final Set<Class<?>> seen = new HashSet<>();
        todo.add(own);
        while (!todo.isEmpty()) {
            final Class<?> c = todo.poll();
            if (c == null || c == Object.class || !seen.add(c)) {
                continue;
            }
            if (c != own) {
                dependencies.putIfAbsent(new Binding<>(c, named), dependency);
            }
            if (c.getSuperclass() != null) {
                todo.add(c.getSuperclass());
            }
            for (final Class<?> i : c.getInterfaces()) {
                todo.add(i);
            }
        }
    }
}
