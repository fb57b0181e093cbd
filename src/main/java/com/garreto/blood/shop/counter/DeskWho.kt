package com.garreto.blood.shop.counter

// SOMEONE WHO CAN WORK HERE — a teammate from the book, plus their device key.
class DeskWho(
    val person: DeskPerson,
    private val key: String,
    val online: Boolean,
    val me: DeskMe?,
    val uid: String?,
) {
    val staffId: String get() = person.staffId

    // the name from their own account when it is set, else the person's
    val name: String get() = me?.name?.takeIf { it.isNotBlank() } ?: person.name

    /**
     * Copies keep the same person and key. Only the online state, account details and uid change.
     */
    internal fun with(online: Boolean, me: DeskMe?, uid: String?): DeskWho =
        DeskWho(person, key, online, me, uid)

    fun sign(message: String) = DeskKey.sign(key, message)

    /**
     * The key is left out of this text.
     */
    override fun toString() = "DeskWho($staffId, online=$online)"
}
