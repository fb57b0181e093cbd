/*
 * Turns the stored codes for bank kinds and services into labels in two languages through tr. The
 * service list comes from Catalog when it has a visible list and otherwise from the codes built in
 * here.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.tr

/** Labels for the blood-bank tables. */
object BloodBankInfo {

    val KINDS = listOf("govt", "private", "org")
    /**
     * Any unknown code, not only "org", is labelled as a volunteer organisation.
     */
    fun kind(k: String) = when (k) {
        "govt" -> tr("Government hospital", "সরকারি হাসপাতাল")
        "private" -> tr("Private", "বেসরকারি")
        else -> tr("Volunteer organisation", "স্বেচ্ছাসেবী সংগঠন")
    }

    /**
     * "donate_here" and any other code not listed above fall through to the last label.
     */
    private fun builtInService(s: String) = when (s) {
        "whole_blood" -> tr("Whole blood", "পূর্ণ রক্ত")
        "components" -> tr("Plasma & components", "প্লাজমা ও অন্যান্য অংশ")
        "platelets" -> tr("Platelets", "প্লাটিলেট")
        "screening" -> tr("Screening & cross-match", "স্ক্রিনিং ও ক্রস-ম্যাচ")
        else -> tr("You can donate here", "\u098f\u0996\u09be\u09a8\u09c7 \u09b0\u0995\u09cd\u09a4 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc")
    }

    /** The catalog's visible list, or the built-in one when the catalog has none. */
    val SERVICES: List<String>
        get() = Catalog.visible("bloodBankService") ?: BUILT_IN_SERVICES

    private val BUILT_IN_SERVICES = listOf(
        "whole_blood", "components", "platelets", "screening", "donate_here",
    )

    /**
     * The catalog's label comes first; when it gives null, the built-in label is used, so any code
     * still gets a label.
     */
    fun service(s: String) = Catalog.label("bloodBankService", s) ?: builtInService(s)
}
