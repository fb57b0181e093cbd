package com.garreto.blood.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

/** Is this owner feature ON right now? (false also when absent — fail closed) */
@Composable
fun featureOn(key: String): Boolean =
    Features.keys.collectAsState().value[key] == true
