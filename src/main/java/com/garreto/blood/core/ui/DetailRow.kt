package com.garreto.blood.core.ui

/** A compact one-line label/value row with an optional [sub] text. */
data class DetailRow(val name: String, val value: String, val sub: String = "")
