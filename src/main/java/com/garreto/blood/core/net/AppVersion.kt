package com.garreto.blood.core.net

import com.garreto.blood.BuildConfig

/** The version sent as `X-App-Version` with every call. */
object AppVersion {
    val value: String = BuildConfig.VERSION_NAME
}
