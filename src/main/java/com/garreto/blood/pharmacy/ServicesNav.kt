package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

/**
 * Shared navigation target for the Services tab. State only.
 */
object ServicesNav {
    /**
     * Starts as null, meaning no target. NeverEqualPolicy makes every write notify readers, even
     * writing the same target again, so repeated requests for one target are each seen.
     */
    val target: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
}
