package com.pelvitix.app.ui

internal class TripleFirstComparator : Comparator<Triple<Int, *, *>> {
    /**
     * Compares only the Int first values; equal firsts tie.
     */
    override fun compare(a: Triple<Int, *, *>, b: Triple<Int, *, *>) = compareValues(a.first, b.first)
}
