package com.garreto.blood.core.ui

/** A keyed sub-item with a label and an icon. */
data class WorkSubItem(val key: String, val label: String, val icon: Int)
