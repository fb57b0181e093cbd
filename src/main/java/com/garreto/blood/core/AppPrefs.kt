/*
 * Keeps the chosen language and theme as Compose state, loaded from and saved to a private
 * SharedPreferences file. init reads the stored codes once, falling back to the device locale for
 * language and to SYSTEM for theme; the setters change the state at once and persist with apply,
 * which writes asynchronously.
 */
package com.garreto.blood.core

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import java.util.Locale

object AppPrefs {
    private const val FILE = "app_prefs"
    /**
     * neverEqualPolicy makes every assignment notify readers, even when the value is unchanged.
     */
    val lang = mutableStateOf(Lang.EN, neverEqualPolicy())
    val theme = mutableStateOf(ThemeMode.SYSTEM, neverEqualPolicy())

    fun init(context: Context) {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        val default = if (Locale.getDefault().language == "bn") Lang.BN else Lang.EN
        lang.value = Lang.entries.find { it.code == p.getString("lang", null) } ?: default
        theme.value = ThemeMode.entries.find { it.code == p.getString("theme", null) }
            ?: ThemeMode.SYSTEM
    }

    fun setLang(context: Context, l: Lang) {
        lang.value = l
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("lang", l.code).apply()
    }

    fun setTheme(context: Context, t: ThemeMode) {
        theme.value = t
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("theme", t.code).apply()
    }
}
