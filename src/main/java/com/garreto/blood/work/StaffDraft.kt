package com.garreto.blood.work

import com.garreto.blood.core.num

data class StaffDraft(
    val email: String,
    val set: String,
    val perms: Set<String>,
    val pct: String,
) {
    // Discount percent parsed from the input, only when within 0..100.
    val pctValue: Int?
        get() = latinDigits(pct.trim()).toIntOrNull()?.takeIf { it in 0..100 }

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

        /**
         * Input is trimmed first, so surrounding spaces still pass.
         */
        fun emailOk(e: String): Boolean = EMAIL.matches(e.trim())

        // Draft from an existing member, or from the first permission set of the catalogue.
        fun of(kind: String, member: StaffMember?): StaffDraft {
            val cat = StaffPerms.catalogue(kind)
            // With no catalogue or no sets, the new draft has an empty set key, no permissions and
            // 0 percent.
            return if (member != null)
                StaffDraft(member.email, member.set, member.perms.toSet(), num(member.maxDiscountPct))
            else
                cat?.sets?.firstOrNull().let { set ->
                    StaffDraft("", set?.key ?: "", (set?.perms ?: emptyList()).toSet(), num(set?.maxDiscountPct ?: 0))
                }
        }
    }
}
