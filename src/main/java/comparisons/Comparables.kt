package comparisons

/** Compares two nullable values. A null value is less than any non-null value. */
public fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int = when {
    // Identical references, including two nulls, are equal without calling compareTo.
    a === b -> 0
    a == null -> -1
    b == null -> 1
    else -> (a as Comparable<Any>).compareTo(b)
}

/**   * Returns a comparator that uses the natural order of the elements.  */
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> =
    NaturalOrderComparator as Comparator<T>
