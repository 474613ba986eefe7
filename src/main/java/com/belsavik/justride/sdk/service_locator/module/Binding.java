package com.belsavik.justride.sdk.service_locator.module;

/**
 * A class used by {@link com.belsavik.justride.sdk.service_locator.ServiceLocator} to locate and
 * create dependencies on request.
 * <p>
 * Each dependency will be of a certain {@link Binding#dependencyClass}. The named property may
 * also be provided to differentiate between dependencies of the same class.
 *
 * @param <T> The type of object being created.
 */
public class Binding<T> {
    /**
     * The type of the dependency to be created.
     */
    private final Class<T> dependencyClass;
    /**
     * Any names to differentiate between dependencies of the same type.
     */
    private final String named;

    /**
     * Unnamed binding. It equals any other binding of the same class that was also built with a
     * null name.
     */
    public Binding(final Class<T> dependencyClass) {
        this(dependencyClass, null);
    }

    public Binding(final Class<T> dependencyClass, final String named) {
        this.dependencyClass = dependencyClass;
        this.named = named;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass of Binding never equals a plain
        // Binding.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Binding binding = (Binding) object;
        if (dependencyClass != null ? !dependencyClass.equals(binding.dependencyClass) : binding.dependencyClass != null) {
            return false;
        }
        // A null name matches only another null name, never a non-null one.
        return named != null ? named.equals(binding.named) : binding.named == null;
    }

    Class<T> getDependencyClass() {
        return dependencyClass;
    }

    String getNamed() {
        return named;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal bindings hash alike, as map
        // keys require. A null field counts as 0.
        int result = dependencyClass != null ? dependencyClass.hashCode() : 0;
        result = 31 * result + (named != null ? named.hashCode() : 0);
        return result;
    }
}
