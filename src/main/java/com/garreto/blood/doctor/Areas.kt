package com.garreto.blood.doctor

import android.content.Context
import com.garreto.blood.core.data.Districts
import org.json.JSONObject

/**
 * Upazila + union layer over the district list.
 *
 * Upazilas are the primary geographic unit; unions are optional children. `assets/geo.json` is parsed
 * once into two small flat lists and everything is resolved from those.
 */
object Areas {
    @Volatile private var upazilas: List<Upazila> = emptyList()
    @Volatile private var unions: List<Union> = emptyList()

    /** Parse `geo.json` once. Safe to call from any thread; subsequent calls are no-ops. */
    fun ensure(context: Context) {
        // Lock-free fast path. The check is repeated inside the lock so two racing threads parse
        // only once.
        if (upazilas.isNotEmpty()) return
        synchronized(this) {
            if (upazilas.isNotEmpty()) return
            val raw = context.applicationContext.assets.open("geo.json")
                .use { it.bufferedReader().readText() }
            val root = JSONObject(raw)
            val us = root.getJSONArray("u")
            val ns = root.getJSONArray("n")
            unions = (0 until ns.length()).map {
                val a = ns.getJSONArray(it); Union(a.getInt(0), a.getInt(1), a.getString(2), a.getString(3))
            }
            // Assigned after unions: both fields are volatile, so a reader that sees a non-empty
            // upazila list also sees the unions. If the file holds no upazilas, every call parses
            // again.
            upazilas = (0 until us.length()).map {
                val a = us.getJSONArray(it); Upazila(a.getInt(0), a.getString(1), a.getString(2), a.getString(3))
            }
        }
    }

    /** Upazilas of a district (sorted by label), empty if [districtEn] is unknown. */
    fun upazilasOf(districtEn: String): List<Upazila> =
        upazilas.filter { it.district == districtEn }.sortedBy { it.label }

    fun upazila(id: Int?): Upazila? = id?.let { upazilas.firstOrNull { u -> u.id == id } }

    fun unionsOf(upazilaId: Int): List<Union> =
        unions.filter { it.upazilaId == upazilaId }.sortedBy { it.label }

    fun union(id: Int?): Union? = id?.let { unions.firstOrNull { u -> u.id == id } }

    /**
     * Human-readable place string, most-specific first: union, upazila, district. Works with any
     * subset of ids.
     */
    fun label(districtEn: String?, upazilaId: Int?, unionId: Int? = null): String {
        val u = union(unionId)
        val up = upazila(upazilaId)
        val dist = Districts.label(districtEn).ifBlank { null }
        return listOfNotNull(u?.label, up?.label, dist).joinToString(", ")
    }

    /** Folds decomposed Bengali nukta letters into their precomposed forms. */
    fun bnNorm(s: String) = s.replace("\u09af\u09bc", "\u09df").replace("\u09a1\u09bc", "\u09dc").replace("\u09a2\u09bc", "\u09dd")

    private fun score(q: String, bn: String, en: String): Int {
        val b = bnNorm(bn)
        return when {
            b.startsWith(q) || en.startsWith(q, ignoreCase = true) -> 0
            b.contains(q) || en.contains(q, ignoreCase = true) -> 1
            else -> -1
        }
    }

    /**
     * Type-ahead search across districts, upazilas (always) and unions (2+ chars).
     * Returns (district, upazilaId?, unionId?) so a pick sets all levels at once.
     */
    fun search(query: String, includeUnions: Boolean, limit: Int = 40): List<Triple<String, Int?, Int?>> {
        // The query gets the same nukta folding as Bengali names so either spelling matches.
        val q = bnNorm(query.trim()); if (q.isEmpty()) return emptyList()
        val hits = mutableListOf<Pair<Int, Triple<String, Int?, Int?>>>() // score, (district, upId, unId)
        // Rank is score*3 plus level (district 0, upazila 1, union 2), so any prefix hit outranks
        // any substring hit: a union prefix ranks 2, a district substring 3.
        for (d in Districts.ALL) score(q, d.bn, d.en).takeIf { it >= 0 }?.let { hits += (it * 3 to Triple(d.bn, null, null)) }
        for (u in upazilas) score(q, u.bn, u.en).takeIf { it >= 0 }?.let { hits += (it * 3 + 1 to Triple(u.district, u.id, null)) }
        if (includeUnions && q.length >= 2) {
            val upById = upazilas.associateBy { it.id }
            for (un in unions) score(q, un.bn, un.en).takeIf { it >= 0 }?.let {
                val up = upById[un.upazilaId]
                // Unions whose upazila id is not in the list are dropped.
                if (up != null) hits += ((it * 3 + 2) to Triple(up.district, up.id, un.id))
            }
        }
        // The sort is stable, so equal ranks keep district order, then file order.
        return hits.sortedBy { it.first }.take(limit).map { it.second }
    }
}
