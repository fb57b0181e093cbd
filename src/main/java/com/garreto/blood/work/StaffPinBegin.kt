package com.garreto.blood.work

/** The staff id, key salt and key handed back when a PIN save begins. */
class StaffPinBegin(
    val staffId: String,
    val keySalt: String,
    val key: String
) {
    /**
     * Only the staff id is printed, so logs never carry the salt or key.
     */
    override fun toString(): String = "StaffPinBegin($staffId)"   // never the key
}
