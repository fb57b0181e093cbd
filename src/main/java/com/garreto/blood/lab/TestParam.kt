package com.garreto.blood.lab

/**
 * r, m and f are each a nullable Float pair, so any of them may be absent.
 */
data class TestParam(
    val key: String,
    val name: String,
    val unit: String,
    val r: Pair<Float, Float>?,
    val m: Pair<Float, Float>?,
    val f: Pair<Float, Float>?,
    val text: String,
    val options: List<String>,
    val long: Boolean
)
