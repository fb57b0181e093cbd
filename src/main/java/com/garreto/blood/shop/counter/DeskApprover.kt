package com.garreto.blood.shop.counter

/** 审批人：用自己的 key 签名 / approver signing with its own key */
class DeskApprover(val person: DeskPerson, private val key: String) {
    fun sign(message: String): String = DeskKey.sign(key, message)

    /**
     * Shows only the staffId, keeping the signing key out of printed text.
     */
    override fun toString(): String = "DeskApprover(${person.staffId})"
}
