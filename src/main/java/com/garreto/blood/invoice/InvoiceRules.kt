package com.garreto.blood.invoice

/** ইনভয়েসের নিয়ম — ভয়েড/রিপোর্ট/প্যাকেজ। */
object InvoiceRules {

    /** সহকারী (assistant) নিজ করা বিল কতক্ষণ ভয়েড করতে পারবে— ২ ঘণ্টা। */
    const val ASSISTANT_VOID_MS = 2L * 60 * 60 * 1000

    /**
     * ভয়েড করা যায় কি না: বিলটা বাতিল নয়, আর manage বা canManage লাগে। চেম্বারের বিল
     * শুধু মালিক (asUid == bizId) অথবা যে সহকারী নিজে ইস্যু করেছে সে ২ ঘণ্টার মধ্যে।
     */
    fun canVoid(inv: Invoice, asUid: String?, manage: Boolean, now: Long = System.currentTimeMillis()): Boolean {
        if (inv.isVoid) return false
        // Either the manage flag or the invoice's own canManage is enough.
        if (!manage && !inv.canManage) return false
        // For kinds other than chamber, those permissions alone decide.
        if (inv.kind != "chamber") return true
        if (asUid != null && asUid == inv.bizId) return true
        // The window is 7,200,000 ms from issuedAt, end excluded. A negative elapsed time, meaning
        // issuedAt is in the future, is refused.
        val assistantApplies = asUid != null && inv.issuedBy == asUid &&
            (now - inv.issuedAt) in 0 until ASSISTANT_VOID_MS
        return assistantApplies
    }

    /**
     * অ্যাম্বুলেন্সের ইনভয়েসে রিপোর্ট — শুধু বাতিল নয় এমন বিলে, আর যে পরিচালনা করে না তার জন্য।
     */
    fun canReport(inv: Invoice, asUid: Boolean): Boolean =
        inv.kind == "ambulance" && !asUid && !inv.isVoid && !inv.canManage

    /** চেম্বারের এক-লাইনের, "সেশন" এককের বাতিল-নয় বিলই প্যাকেজ। */
    fun isPackage(inv: Invoice): Boolean =
        inv.kind == "chamber" && !inv.isVoid && inv.lines.size == 1 &&
            inv.lines[0].unit == "\u09b8\u09c7\u09b6\u09a8"
}
