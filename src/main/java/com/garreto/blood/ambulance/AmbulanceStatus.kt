package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.StaleListNote

/**
 * Status line(s): the live info note, and either a retryable error
 * (with the last-saved list below it) or the cache-age note.
 */
@Composable
internal fun AmbulanceStatus(
    infoMsg: MutableState<String?>, loadFailed: MutableState<Boolean>,
    errorMsg: MutableState<String>, retryTick: MutableIntState,
    lastSaved: MutableState<SavedAmbList?>, cachedAt: MutableState<Long?>,
) {
    InfoText(infoMsg.value)
    // On failure the cache-age note is dropped, and the last saved list shows under the error
    // instead.
    if (loadFailed.value) {
        // Bumping retryTick is the only retry signal here. With no keys, this lambda holds the
        // first retryTick object it saw.
        LoadFailedRow(errorMsg.value, remember { { retryTick.intValue += 1 } })
        lastSaved.value?.let { LastAmbulanceList(it) }
    } else cachedAt.value?.let { StaleListNote(it, remember { { retryTick.intValue += 1 } }) }
}
