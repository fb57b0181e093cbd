package com.garreto.blood.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.garreto.blood.blood.HomeCamps

/** Nearby donation camps card; its key combines [refreshKey] and the [reload] counter. */
@Composable
internal fun CampsItem(campLat: Double, campLng: Double, refreshKey: Int, reload: MutableIntState) {
    // reload 3 with refreshKey 2 gives key 2003. Keys stay distinct only while reload is 0–999.
    HomeCamps(campLat, campLng, reload.intValue + refreshKey * 1000)
}
