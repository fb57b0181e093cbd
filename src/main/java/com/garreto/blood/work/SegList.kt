package com.garreto.blood.work

// A list of items together with counts keyed by string.
data class SegList<T>(val items: List<T>, val counts: Map<String, Int>)
