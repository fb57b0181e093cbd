package com.garreto.blood.shop.counter

/** One person known to the device: the worker's name, permissions, key state
 *  and failed-unlock count. */
data class DeskPerson(
    val staffId: String,
    val name: String,
    val set: String,
    val perms: List<String>,
    val maxDiscountPct: Int,
    val owner: Boolean,
    val keyVer: Long,
    val hasKey: Boolean = true,
    val fails: Int = 0,
    val until: Long = 0,
) {
    /**
     * Only a missing key blocks the person. The fails and until fields have no effect here.
     */
    val blocked get() = !hasKey
}
