/*
 * Fetches today's chamber counts from the server and turns them into one status line. load posts a
 * chamber_today_counts action for a doctor through ServerApi and maps the JSON reply into
 * TodayCounts. text then joins the parts with " · " after a "Today: " prefix.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.num
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr

import org.json.JSONObject

object TodayCountsApi {

    suspend fun load(doctorUid: String?): TodayCounts {
        // doctorUid may be null; JSONObject.put with a null value removes the key, so the request
        // is then sent without doctorUid.
        val r = ServerApi.post(
            "/api/community",
            JSONObject()
                .put("action", "chamber_today_counts")
                .put("doctorUid", doctorUid)
        )
        // optInt gives 0 for a missing count, but fees is checked with has and isNull, so a
        // missing or JSON-null fee stays null instead of showing 0.
        return TodayCounts(
            seen = r.optInt("seen"),
            waiting = r.optInt("waiting"),
            noShow = r.optInt("noShow"),
            fees = if (r.has("fees") && !r.isNull("fees")) r.optInt("fees") else null,
        )
    }

    fun text(c: TodayCounts): String {
        val today = tr("Today: ", "আজ: ")
        val seen = tr("seen ${c.seen}", "দেখা হয়েছে ${num(c.seen)}")
        val waiting = tr("waiting ${c.waiting}", "অপেক্ষায় ${num(c.waiting)}")
        val noShow = tr("didn't come ${c.noShow}", "আসেননি ${num(c.noShow)}")
        // Fees are only shown when the server reported them
        val fees = c.fees?.let { tr("fees taken $it", "ফি নেওয়া হয়েছে ${num(it)}") }
        // For example, seen 3, waiting 2, noShow 0 and fees null gives "Today: seen 3 · waiting 2
        // · didn't come 0".
        return today + listOfNotNull(seen, waiting, noShow, fees).joinToString(" · ")
    }
}
