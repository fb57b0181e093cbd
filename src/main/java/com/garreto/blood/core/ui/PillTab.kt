/*
 * Holds one tab's label, optional icon ids, and a count defaulting to zero.
 */
package com.garreto.blood.core.ui

data class PillTab(
    val label: String,
    val icon: Int? = null,
    val selectedIcon: Int? = null,
    val count: Int = 0,
)
