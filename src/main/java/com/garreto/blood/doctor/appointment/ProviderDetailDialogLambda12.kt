/*
 * Draws the notices of the provider detail dialog in a fixed order: a preview hint, a report
 * confirmation, then the emergency notice. Each text is given to tr as two variants.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garreto.blood.community.EmergencyNotice
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote

/**
 * reported is shared state; another part of the dialog sets it.
 */
internal class ProviderDetailDialogLambda12(
    private val preview: Boolean,
    private val reported: MutableState<Boolean>,
) {
    /**
     * Reading reported.value here makes the block recompose when the flag changes.
     */
    private val content: @Composable () -> Unit = {
        if (preview) {
            // Shown only in preview mode.
            SmallNote(
                tr(
                    "This is how patients see you. Save to update it.",
                    "\u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0986\u09aa\u09a8\u09be\u0995\u09c7 \u098f\u09ad\u09be\u09ac\u09c7\u0987 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964 \u09ac\u09a6\u09b2 \u09a6\u09c7\u0996\u09be\u09a4\u09c7 \u09b8\u09c7\u09ad \u0995\u09b0\u09c1\u09a8\u0964",
                ),
            )
        }
        if (reported.value) {
            // Appears only after reported turns true and stays while it is true.
            InfoText(
                tr(
                    "Reported. An admin will review it.",
                    "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964",
                ),
            )
        }
        EmergencyNotice("doctor")
    }

    @Composable
    operator fun invoke() = content()
}
