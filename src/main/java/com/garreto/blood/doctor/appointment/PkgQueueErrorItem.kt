/*
 * Wraps the package queue error display in a lazy list item.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.packages.PkgQueueError
import com.garreto.blood.doctor.packages.PkgQueueState

/** List item showing the package queue error. */
@Composable
internal fun LazyItemScope.PkgQueueErrorItem(pq: PkgQueueState) {
    // The whole queue state is passed on, not just a message.
    PkgQueueError(pq)
}
