/*
 * Wraps the shared error message in a lazy list item.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

/** List item showing the current error message. */
@Composable
internal fun LazyItemScope.ErrorItem(errorMsg: MutableState<String?>) {
    // Reading value subscribes this item to the state, so it recomposes whenever the message
    // changes.
    ErrorText(errorMsg.value)
}
