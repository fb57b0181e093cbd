package com.garreto.blood.core.security

import android.content.Context
import android.content.Intent
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Marks the app's own intents (notification taps, shared places, alarms) with a secret made once per
 * install, so that data in an intent sent by another app is not taken for the app's own.
 */
object IntentAuth {
    private const val FILE = "intent_auth"
    const val EXTRA = "lifolo.auth"

    @Volatile private var cached: String? = null

    /** The install's secret, made and stored on first use. */
    @Synchronized
    fun token(context: Context): String {
        cached?.let { return it }
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: Base64.encodeToString(
            ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP,
        ).also { prefs.edit().putString("token", it).commit() }
        cached = token
        return token
    }

    fun stamp(context: Context, intent: Intent): Intent = intent.putExtra(EXTRA, token(context))

    /** The intent carries this install's secret. */
    fun trusted(context: Context, intent: Intent?): Boolean {
        val given = intent?.getStringExtra(EXTRA) ?: return false
        return MessageDigest.isEqual(given.toByteArray(), token(context).toByteArray())
    }
}
