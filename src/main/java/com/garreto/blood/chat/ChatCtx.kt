/*
 * Maps a chat context key to a display label built with tr.
 */
package com.garreto.blood.chat

import com.garreto.blood.core.tr

object ChatCtx {
    /**
     * These are the seven keys that label has a case for.
     */
    val ALL = setOf("blood","appointment","ambulance","rx_order","lab_order","org","home_visit")
    /**
     * Any other key gives an empty string, and the pharmacy flag changes only the rx_order and
     * lab_order wording.
     */
    fun label(ctx: String, pharmacy: Boolean = false): String = when (ctx) {
        "blood"       -> tr("Blood request","রক্তের রিকোয়েস্ট")
        "appointment" -> tr("Appointment","অ্যাপয়েন্টমেন্ট")
        "home_visit"  -> tr("Home care","বাসায় সেবা")
        "ambulance"   -> tr("Ambulance","অ্যাম্বুলেন্স")
        "org"         -> tr("Volunteer organisation","স্বেচ্ছাসেবী সংগঠন")
        "rx_order"    -> if (pharmacy) tr("Online order","অনলাইন অর্ডার") else tr("Medicine order","ওষুধের অর্ডার")
        "lab_order"   -> if (pharmacy) tr("Online request","অনলাইন অনুরোধ") else tr("Lab test","ল্যাবের পরীক্ষা")
        else -> ""
    }
}
