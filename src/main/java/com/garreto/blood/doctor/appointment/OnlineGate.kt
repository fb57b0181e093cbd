package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.garreto.blood.core.Features

/**
 * Server feature flags that gate the online video chamber UI. In the
 * reactive check a flag that hasn't loaded yet counts as off.
 */
object OnlineGate {
    const val CHAMBER = "online_chamber"
    const val VIDEO = "appt_video"

    /**
     * Overrides for tests: a key found here is used instead of the live
     * {@link Features} value; keys not in the map still read from Features.
     */
    var testKeys: Map<String, Boolean>? = null

    /** Whether a key is on, for callers outside Compose. */
    fun on(key: String): Boolean {
        // A test override wins even when it is false. Only a key missing from the map falls
        // through to Features.
        testKeys?.get(key)?.let { return it }
        return Features.on(key)
    }

    /** Reactive variant for composables (recomposes when the server flips it). */
    @Composable
    fun rememberOn(key: String): Boolean {
        val all by Features.keys.collectAsState()
        // A flag that hasn't loaded is absent from the map, and `== true` turns absent or null
        // into off.
        return testKeys?.get(key) ?: (all[key] == true)
    }

    /** Whether the online chamber feature is on. */
    @Composable
    fun chamber(): Boolean = rememberOn(CHAMBER)

    /** Whether online video consultation is on: both the chamber and the video flags. */
    @Composable
    fun video(): Boolean = rememberOn(CHAMBER) && rememberOn(VIDEO)
}
