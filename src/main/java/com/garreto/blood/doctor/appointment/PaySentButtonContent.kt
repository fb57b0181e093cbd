package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Content of the patient's money-sent button. */
private class PaySentButtonContent(
    private val view: PayView,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        ButtonContent(
            false,
            // After a rejection the label says the money was sent again.
            if (view == PayView.REJECTED) tr("I've sent it again", "\u0986\u09ac\u09be\u09b0 \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09bf") else tr("I've sent the money", "\u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09bf"),
            R.drawable.ic_send,
        )
    }
}
