/*
 * Lists the contexts a call can start from as plain string keys, with call-mode checks and display
 * labels. Every check compares the raw string, so a key outside this set is neither voice-only nor
 * video-first.
 */
package com.garreto.blood.calls

import com.garreto.blood.core.tr

// Contexts a call can be started from, with their display labels and call-mode rules.
object CallCtx {
    const val BLOOD = "blood"
    const val APPOINTMENT = "appointment"
    const val AMBULANCE = "ambulance"
    const val RX_ORDER = "rx_order"
    const val LAB_ORDER = "lab_order"
    const val BLOODBANK = "bloodbank"
    const val ORG = "org"
    const val HOME_VISIT = "home_visit"
    /**
     * ALL leaves out the "order" key that label still recognises. Being in ALL is therefore not
     * the same as having a label.
     */
    val ALL = setOf(BLOOD, APPOINTMENT, AMBULANCE, RX_ORDER, LAB_ORDER, BLOODBANK, ORG, HOME_VISIT)

    /** Organisation, home-visit and blood-bank calls are voice only. */
    fun voiceOnly(ctx: String) = ctx == ORG || ctx == HOME_VISIT || ctx == BLOODBANK

    /** Appointments start as video calls. */
    fun videoFirst(ctx: String) = ctx == APPOINTMENT

    /**
     * An unrecognised key returns an empty string instead of throwing. For example, label("x")
     * gives "".
     */
    fun label(ctx: String) = when (ctx) {
        BLOOD -> tr("Blood request", "রক্তের রিকোয়েস্ট")
        APPOINTMENT -> tr("Appointment", "অ্যাপয়েন্টমেন্ট")
        AMBULANCE -> tr("Ambulance", "অ্যাম্বুলেন্স")
        RX_ORDER -> tr("Medicine order", "ওষুধের অর্ডার")
        LAB_ORDER -> tr("Lab test", "ল্যাবের পরীক্ষা")
        BLOODBANK -> tr("Blood bank", "ব্লাড ব্যাংক")
        ORG -> tr("Volunteer organisation", "স্বেচ্ছাসেবী সংগঠন")
        HOME_VISIT -> tr("Home care", "বাসায় সেবা")
        "order" -> tr("Order", "অর্ডার")
        else -> ""
    }
}
