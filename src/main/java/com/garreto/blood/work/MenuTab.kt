package com.garreto.blood.work

/** An entry in the menu. [dot] shows a marker on it. */
data class MenuTab(val key: String, val label: String, val dot: Boolean = false)
