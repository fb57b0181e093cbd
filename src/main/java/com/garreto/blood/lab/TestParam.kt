package com.garreto.blood.lab

/**
 * r, m and f are each a nullable pair of nullable bounds, so any of them may be absent.
 */
data class TestParam(
    val key: String,
    val name: String,
    val unit: String,
    val r: Pair<Double?, Double?>?,
    val m: Pair<Double?, Double?>?,
    val f: Pair<Double?, Double?>?,
    val text: String,
    val options: List<String>,
    val long: Boolean
)
