package com.garreto.blood.invoice

import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.work.StaffSession

/**
 * ইনভয়েসের মালিকানার নিয়ম — এক জায়গায়।
 */
object InvoiceOwner {

    /**
     * এই দর্শক এই ইনভয়েসের মালিক কি না। মেম্বার-লগইনে কখনো নয়;
     * চেম্বার/হোমে viewerUid == bizId লাগে, অন্য ধরনে সবসময় হ্যাঁ।
     */
    fun isOwner(
        kind: String,
        bizId: String,
        viewerUid: String? = AuthRepository.currentUid,
    ): Boolean {
        // A member login never owns a bill, even when its uid equals bizId.
        if (StaffSession.member) return false
        return when (kind) {
            "chamber", "home" -> viewerUid != null && viewerUid == bizId
            else -> true
        }
    }
}
