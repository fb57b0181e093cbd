package com.garreto.blood.rx

/** One saved prescribing template. */
data class RxTpl(
    val id: String,
    val name: String,
    val body: RxTplBody,
    val updatedAt: Long,
)
