/*
 * Supplies row-scoped button content: ButtonContent with the call icon and the label tr returns
 * for a question about getting an ambulance by phone.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.AmbulanceRequestLambda7() {
    // It shares the call icon with AmbulanceRequestLambda6, and busy is the constant false, so
    // this content holds no state of its own.
    ButtonContent(
                            busy = false,
                            label = tr(
                                "Got an ambulance by phone?",
                                "\u09ab\u09cb\u09a8\u09c7 \u0995\u09cb\u09a8\u09cb \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8?"
                            ),
                            icon = R.drawable.ic_call
                        )
}
