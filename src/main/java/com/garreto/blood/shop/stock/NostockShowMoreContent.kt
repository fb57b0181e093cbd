/*
 * Fills a show-more button's row, passing the current loadingMore value to ButtonContent so the
 * button can show a load in progress.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.NostockShowMoreContent(loadingMore: MutableState<Boolean>) {
    ButtonContent(loadingMore.value, tr("Show more", "আরও দেখুন"), null)
}
