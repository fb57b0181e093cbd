package com.garreto.blood.doctor

/**
 * Each person is (uid, name).
 */
data class SafetyWatching(
    val people: List<Pair<String, String>>,
    val items: List<SafetyOut>
)
