/*
 * Stores at most three recent areas in private shared preferences; add reads the current list
 * through get, so both depend on the same "name|a|b" entries joined by ";".
 */
package com.garreto.blood.listings

import android.content.Context

/** Últimas zonas vistas, persistidas localmente como
 *  "nombre|a|b" separadas por ";" (máximo 3, la más reciente primero). */
object RecentAreas {
    private const val FILE = "recent_areas"

    fun add(context: Context, area: Triple<String, Int?, Int?>) {
        // Re-adding an equal triple moves it to the front rather than duplicating it.
        val list = (listOf(area) + get(context).filter { it != area }).take(3)
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString("list", list.joinToString(";") { "${it.first}|${it.second ?: ""}|${it.third ?: ""}" })
            .apply()
    }

    fun get(context: Context): List<Triple<String, Int?, Int?>> {
        val raw = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("list", "") ?: ""
        return raw.split(";").filter { it.isNotBlank() }.mapNotNull {
            // Entries without exactly three fields or with a blank name are skipped; non-numeric
            // fields become null.
            val p = it.split("|"); if (p.size != 3 || p[0].isBlank()) null else
                Triple(p[0], p[1].toIntOrNull(), p[2].toIntOrNull())
        }
    }
}
