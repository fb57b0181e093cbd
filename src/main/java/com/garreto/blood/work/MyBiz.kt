package com.garreto.blood.work

/**
 * One business the user runs or works in.
 *
 * Immutable value. [key] is the routing key that [tag] maps onto a `work_open_*` view.
 *
 * @param key        routing key ("pro", or an id whose ':' separators become '_' in [tag])
 * @param role       role label
 * @param name       display name
 * @param type       business type label
 * @param icon       icon id
 * @param doctorUid  the doctor's uid, if any
 * @param homeCare   whether home care is offered
 * @param shopId     the shop id, if any
 * @param staff      the staff membership, if any
 * @param bankId     the bank id, if any
 * @param org        whether this is an organisation
 */
data class MyBiz(
    val key: String,
    val role: String,
    val name: String,
    val type: String,
    val icon: Int,
    val doctorUid: String? = null,
    val homeCare: Boolean = false,
    val shopId: String? = null,
    val staff: StaffMembership? = null,
    val bankId: String? = null,
    val org: Boolean = false,
) {
    /** The `work_open_*` view tag this entry opens. */
    val tag: String get() = "work_open_" + if (key == "pro") "chamber" else key.replace(':', '_')
}
