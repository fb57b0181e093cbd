/*
 * Bundles three flags and two strings as one immutable value.
 */
package com.garreto.blood.work.menus

/**
 * Being a data class, equality and copy cover all five fields.
 */
data class MenuHead(
    val switch: Boolean,
    val contact: Boolean,
    val info: String,
    val settings: Boolean,
    val state: String,
)
