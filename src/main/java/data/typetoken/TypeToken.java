/*
 * Captures a generic Java type together with its raw class and a cached hash. An anonymous
 * subclass such as new TypeToken<List<String>>() {} lets the protected constructor read the type
 * argument from the subclass's generic superclass, while get and fromType wrap a Type that already
 * exists. Both paths canonicalize the type, and equality compares types with Gson's helper rather
 * than comparing token classes.
 */
package data.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Class<? super T> rawType;
    final int hash;
    final Type type;

    protected TypeToken() {
        type = getSuperclassTypeArgument(getClass());
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // Computed once; type is final, so the cached hash always matches it.
        hash = type.hashCode();
    }

    TypeToken(Type type) {
        com.google.gson.internal.$Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        hash = this.type.hashCode();
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<>(type);
    }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            // A raw subclass such as new TypeToken() {} has a plain Class as its superclass, so
            // there is no type argument to read.
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Tokens from different construction paths are equal when their canonical types match.
        return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
