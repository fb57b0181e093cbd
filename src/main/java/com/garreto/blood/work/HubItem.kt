package com.garreto.blood.work

sealed interface HubItem {
    val key: String
    val ctx: String
    val refId: String
    /**
     * Plain long; this interface fixes no unit for it.
     */
    val at: Long
}
