package com.garreto.blood.home

/** One item in the bottom bar. */
data class NavItem(
    val label: String,
    val selectedIcon: Int,
    val icon: Int,
)
