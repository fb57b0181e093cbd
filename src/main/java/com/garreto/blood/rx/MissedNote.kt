/*
 * Shows a two-language note that explains the missed-medicines list, with the current error
 * message below it. Being a private LazyItemScope extension, it can only be called as an item
 * inside a lazy list in this file.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

// Explanatory note above the missed-medicines list, followed by the current error.
@Composable
private fun LazyItemScope.MissedNote(errorMsg: MutableState<String?>) {
    SmallNote(
        tr(
            "Medicines customers came for but you couldn't give. Keep them in stock to sell more.",
            "\u0995\u09cd\u09b0\u09c7\u09a4\u09be \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09a8\u09bf\u09af\u09bc\u09c7 \u098f\u09b8\u09c7 \u09af\u09c7 \u0993\u09b7\u09c1\u09a7 \u09aa\u09be\u09a8\u09a8\u09bf\u0964 \u09b8\u09cd\u099f\u0995\u09c7 \u09b0\u09be\u0996\u09b2\u09c7 \u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u09ac\u09be\u09a1\u09bc\u09ac\u09c7\u0964",
        ),
    )
    // Reading errorMsg.value here recomposes the note whenever an error is set or cleared; a null
    // value reaches ErrorText as is.
    ErrorText(errorMsg.value)
}
