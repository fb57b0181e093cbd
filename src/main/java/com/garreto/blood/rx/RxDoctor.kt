/*
 * Immutable doctor record whose equality and hashing compare all four fields, including type.
 */
package com.garreto.blood.rx

data class RxDoctor(
    val uid: String,
    val name: String,
    val degrees: String,
    val type: String = "doctor"
)
