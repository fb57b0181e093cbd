package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import org.json.JSONObject

/**
 * Ambulance documents - three fixed papers: registration (reg), fitness
 * (fitness) and tax token (tax).
 */
object AmbPapers {
    /**
     * Order matters: setBody writes these keys and parse reads them in this order. Any other doc
     * string falls to the tax-token names in bn, en and ends.
     */
    val DOCS = listOf("reg", "fitness", "tax")

    /** One paper's Bangla name. */
    private fun bn(doc: String): String =
        when (doc) { "reg" -> "রেজিস্ট্রেশন"; "fitness" -> "ফিটনেস"; else -> "ট্যাক্স টোকেন" }

    /** One paper's English name. */
    private fun en(doc: String): String =
        when (doc) { "reg" -> "registration"; "fitness" -> "fitness"; else -> "tax token" }

    /** One paper's local name. */
    fun name(doc: String): String = tr(en(doc), bn(doc))

    /** Every car's paper end dates, or only one car's when an id is given. */
    suspend fun list(ambulanceId: String? = null): List<CarPapers> {
        val body = JSONObject().put("action", "amb_papers")
        if (ambulanceId != null) body.put("ambulanceId", ambulanceId)
        return parse(ServerApi.post("/api/community", body) as JSONObject)
    }

    /** Set one car's three end days in one go; a missing date clears it. */
    suspend fun set(ambulanceId: String, dates: Map<String, Long>) {
        // Every key in DOCS is sent. A paper absent from the map goes as JSON null, so the call
        // replaces all three dates rather than merging.
        ServerApi.post("/api/community", setBody(ambulanceId, dates))
    }

    /** The amb_papers_set request body. */
    fun setBody(ambulanceId: String, dates: Map<String, Long>): JSONObject = JSONObject()
        .put("action", "amb_papers_set").put("ambulanceId", ambulanceId)
        .apply { DOCS.forEach { put(it, dates[it] ?: JSONObject.NULL) } }

    /** The wire shape -> per-car entries; only positive end dates are kept. */
    fun parse(o: JSONObject): List<CarPapers> {
        val arr = o.optJSONArray("items") ?: return emptyList()
        // Array entries that are not objects are skipped rather than failing the whole list.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { item ->
            val dates = DOCS.filter { item.has(it) && !item.isNull(it) }
                .mapNotNull { d -> item.optLong(d).takeIf { it > 0L }?.let { d to it } }
                .toMap()
            // Unlike dueOf, doc names here are not checked against DOCS.
            val due = item.optJSONArray("due")?.let { a ->
                (0 until a.length()).mapNotNull { a.optJSONObject(it)?.optString("doc") }
            }?.toSet().orEmpty()
            CarPapers(item.optString("ambulanceId"), dates, due)
        }
    }

    /** Every known paper of one car that is reminding now. */
    fun dueOf(v: JSONObject, carLabel: String): List<PaperDue> {
        val arr = v.optJSONArray("papersDue") ?: return emptyList()
        // Entries whose doc is not in DOCS are dropped, so the tax-token fallback in bn and en
        // never labels an unknown paper.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.mapNotNull { item ->
            val doc = item.optString("doc").takeIf { it in DOCS } ?: return@mapNotNull null
            // A missing days value reads as 0 and so shows as "ends today".
            PaperDue(carLabel, doc, item.optInt("days"))
        }
    }

    /** The one line an ambulance alert leads with: the paper nearest its end
     *  and, when more are reminding, a count of the rest. Null when nothing is
     *  reminding. */
    fun headLine(due: List<PaperDue>): String? {
        // The smallest days value wins, so an ended paper (negative) leads. For days 30, -2 and 7,
        // the head is -2 ("has ended") and the tail is " · 2 more".
        val head = due.minByOrNull { it.days } ?: return null
        val enTopic = en(head.doc)
        val bnTopic = bn(head.doc)
        val en = when {
            head.days > 0 -> "${head.carLabel}: the $enTopic paper ends in ${head.days} days"
            head.days == 0 -> "${head.carLabel}: the $enTopic paper ends today"
            else -> "${head.carLabel}: the $enTopic paper has ended"
        }
        val bn = when {
            head.days > 0 -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ ${num(head.days)} দিনে শেষ"
            head.days == 0 -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ আজ শেষ"
            else -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ শেষ হয়েছে"
        }
        val more = due.size - 1
        val tail = if (more > 0) tr(" · $more more", " · আরও ${num(more)}টা") else ""
        return tr(en, bn) + tail
    }

    fun dialogTitle() = tr("Paper end dates", "কাগজের মেয়াদ")
    fun change() = tr("Change end dates", "মেয়াদ বদলান")
    fun pick() = tr("Pick a day", "তারিখ বাছুন")
    fun clear() = tr("Clear", "মুছুন")
    fun notSet() = tr("not set", "দেওয়া নেই")
    fun reminded() = tr("You'll be reminded 30, 7 and 1 day before a paper ends.", "মেয়াদ শেষের ৩০, ৭ আর ১ দিন আগে আপনাকে জানানো হবে।")
    fun ends(doc: String) = when (doc) {
        "reg" -> tr("Registration ends", "রেজিস্ট্রেশন শেষ হবে")
        "fitness" -> tr("Fitness ends", "ফিটনেস শেষ হবে")
        else -> tr("Tax token ends", "ট্যাক্স টোকেন শেষ হবে")
    }
}
