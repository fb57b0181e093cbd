/*
 * Wraps LocationHelper.precise as a suspending call that takes a Context.
 */
package com.garreto.blood.ambulance

import android.content.Context
import com.garreto.blood.core.data.LocationHelper

private suspend fun locatePrecise(context: Context) = LocationHelper.precise(context)
