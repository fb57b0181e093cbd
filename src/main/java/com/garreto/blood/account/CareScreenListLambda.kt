package com.garreto.blood.account

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/** Rows of the care screen list, starting with the status messages. */
internal fun LazyListScope.careScreenItems(errorMsg: MutableState<String?>, infoMsg: MutableState<String?>) {
    // Both messages share one item, so they scroll together.
    item { CareScreenMessages(errorMsg, infoMsg) }
}
