/*
 * Builds the back top bar's title as a composable lambda that draws one ellipsized Text line
 * marked as a heading. It also exposes that heading step as a separate function.
 */
package com.garreto.blood.core.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/** Title of the back top bar: a single ellipsized line marked as a heading. */
@Suppress("FunctionName")
internal fun BackTopBarTitle(title: String): @Composable () -> Unit = {
    Text(title, Modifier.semantics { heading() }, overflow = TextOverflow.Ellipsis, maxLines = 1)
}

/** Marks the title as a heading for accessibility services. */
internal fun backTopBarHeading(receiver: SemanticsPropertyReceiver): Unit {
    // Has the same effect as the semantics block inside BackTopBarTitle.
    receiver.heading()
}
