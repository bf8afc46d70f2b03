package com.pelvitix.app.ui

internal class TripleFirstComparator<T> : Comparator<T> {
    /**
     * Compares only the Int first values; equal firsts tie, and non-Triple arguments throw
     * ClassCastException.
     */
    override fun compare(a: T, b: T) =
        compareValues((a as Triple<Int, *, *>).first, (b as Triple<Int, *, *>).first)
}
