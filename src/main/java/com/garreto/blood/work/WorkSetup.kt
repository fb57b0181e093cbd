package com.garreto.blood.work

/**
 * A setup task: its key and whether it is done.
 */
data class WorkSetup(val key: String, val done: Boolean)
