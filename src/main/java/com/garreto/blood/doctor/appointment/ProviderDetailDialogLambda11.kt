/*
 * Shows a provider's chamber list in the detail dialog by handing ChamberPicker the provider, the
 * bookable list, the booking callback and a call handler. In preview the call handler does
 * nothing, so no phone call is placed.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider

// Chamber list of the provider dialog; calling is disabled in preview mode.
internal class ProviderDetailDialogLambda11(
    private val provider: Provider,
    private val bookable: List<Int>,
    private val book: (Int) -> Unit,
    private val preview: Boolean,
    private val context: Context,
) {
    /**
     * remember keyed on preview and context keeps the same call lambda across recompositions until
     * either value changes.
     */
    private val content: @Composable () -> Unit = {
        val onCall = remember(preview, context) {
            { phone: String ->
                if (!preview) {
                    // callPhone runs only outside preview.
                    callPhone(context, phone)
                }
            }
        }
        ChamberPicker(provider, bookable, book, onCall)
    }

    @Composable
    operator fun invoke() = content()
}
