package com.garreto.blood.ambulance

/**
 * IN_APP_MAP is a constant inlined into callers, so recompile them after changing it.
 */
object AmbLocationConfig {
    /** Whether the map is shown inside the app. */
    const val IN_APP_MAP = false
}
