package com.garreto.blood.doctor.packages

import com.garreto.blood.core.Features

/** Provider types (trainer|physio|psychologist|nutritionist) that get packages, behind the "pro_packages" feature. */
object PkgGate {
    val TYPES: Set<String> = setOf("trainer", "physio", "psychologist", "nutritionist")

    /**
     * The type must match one of the four strings exactly, including case, so a null type gives
     * false. The feature flag must also be on.
     */
    fun has(type: String?): Boolean = type in TYPES && Features.on("pro_packages")
}
