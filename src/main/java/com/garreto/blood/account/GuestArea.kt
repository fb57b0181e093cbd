package com.garreto.blood.account

import android.content.Context
import com.garreto.blood.core.Geo
import com.garreto.blood.core.data.Profile

// ============================================================
// GuestArea — গেস্ট ব্যবহারকারীর বেছে নেওয়া এলাকা (lat/lng, জায়গার নাম, উৎস)
// SharedPreferences-এ সংরক্ষণ করে ও Profile হিসেবে ফেরত দেয়।
// ============================================================
object GuestArea {
    /**
     * Renaming this file loses previously saved areas.
     */
    private const val FILE = "guest_area"

    /**
     * A missing or unparsable coordinate loads as null rather than failing.
     */
    fun load(context: Context): Profile {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return Profile(
            lat = p.getString("lat", null)?.toDoubleOrNull(), lng = p.getString("lng", null)?.toDoubleOrNull(),
            placeName = p.getString("place", null), locationSource = p.getString("source", null),
        )
    }

    /**
     * SharedPreferences has no double type, so coordinates are stored as strings. apply() writes
     * asynchronously.
     */
    fun save(context: Context, lat: Double, lng: Double, place: String, source: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            // স্থানাঙ্ক গোল করে সংরক্ষণ করা হয়
            .putString("lat", Geo.round(lat).toString()).putString("lng", Geo.round(lng).toString())
            .putString("place", place).putString("source", source).apply()
    }
}
