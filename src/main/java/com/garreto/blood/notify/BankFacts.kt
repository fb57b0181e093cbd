package com.garreto.blood.notify

import com.garreto.blood.work.WorkSummary

/**
 * WorkSummary থেকে ব্যাংক তালিকা — নিজের ব্যাংক (id, kind) আর যেসব রক্ত-ব্যাংকের স্টাফ।
 */
data class BankFacts(
    val own: List<Pair<String, String>> = emptyList(),
    val staff: List<String> = emptyList()
) {
    companion object {
        /**
         * own keeps every bank with its kind. staff keeps only the bizIds of entries whose kind is
         * "bloodbank".
         */
        fun of(s: WorkSummary): BankFacts = BankFacts(
            own = s.bloodBanks.map { it.id to it.kind },
            staff = s.staffOf.filter { it.kind == "bloodbank" }.map { it.bizId }
        )
    }
}
