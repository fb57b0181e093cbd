package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/**
 * Holds the screen's shared state, so the top bar and the detail body work on the same request and
 * the same edit and busy flags.
 */
class MyRequestTopBar(
    private val onBack: () -> Unit,
    private val context: Context,
    private val request: MutableState<BloodRequest?>,
    private val infoMsg: MutableState<String?>,
    private val editing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val confirmDelete: MutableState<DonorResponse?>
) {
    @Composable
    operator fun invoke() {
        // tr gets the English title first and the second-language text second.
        BackTopBar(tr("My Request", "\u0986\u09ae\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f"), onBack) {
            MyRequestDetailBody(context, request, infoMsg, editing, busy, reload, confirmDelete)
        }
    }
}
