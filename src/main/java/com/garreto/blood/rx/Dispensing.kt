package com.garreto.blood.rx

// ── Dispensing at the counter ───────────────────

data class Dispensing(
    val name: String,
    val at: Long,
    val items: List<Pair<Int, Int>>,
    val full: Set<Int> = emptySet(),
    val given: Map<Int, RxGiven> = emptyMap(),
)
