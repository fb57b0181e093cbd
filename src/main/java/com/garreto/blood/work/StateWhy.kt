package com.garreto.blood.work

/** A state's tone, the text explaining it and an optional action. */
data class StateWhy(val tone: String, val text: String, val action: String? = null)
