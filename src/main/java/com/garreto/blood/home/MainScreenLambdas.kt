package com.garreto.blood.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.blood.ReachText
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.settings.UpdateBanner

/**
 * Top-level values are created once, so every recomposition passes the same lambda instance.
 */
internal val appSettingsIcon = @Composable {
    AppIcon(
        R.drawable.ic_settings_outline,
        tr("App settings", "অ্যাপ সেটিংস"),
    )
}

internal val logInButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = tr("Log in", "লগইন"))
}

/**
 * Both texts use onErrorContainer, so this content assumes it is drawn on an error-container
 * background.
 */
internal val notifyOffCard: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(
            text = ReachText.notifyOffTitle(),
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = ReachText.notifyOffText(),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

internal val refreshIcon = @Composable {
    AppIcon(R.drawable.ic_refresh, tr("Refresh", "রিফ্রেশ"))
}

internal val locationIcon = @Composable {
    AppIcon(R.drawable.ic_location_on, null, Modifier.size(18.dp))
}

internal val updateBanner: @Composable LazyItemScope.() -> Unit = {
    UpdateBanner()
}

internal val loadingBoxItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox()
}

internal val tryAgainText: @Composable RowScope.() -> Unit = {
    Text(tr("Try again", "আবার চেষ্টা করুন"))
}

/**
 * loading is fixed to false, so this content never shows a progress state.
 */
internal val createRequestButton: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = tr("Create Request", "রিকোয়েস্ট দিন"),
        icon = R.drawable.ic_add,
    )
}

/**
 * The count is written into the text, so it must be edited here if the number of allowed open
 * requests changes.
 */
internal val requestLimitText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = tr(
            "You can keep up to ${num(2)} open requests.",
            "একসাথে সর্বোচ্চ ${num(2)}টা খোলা রিকোয়েস্ট রাখা যায়।",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

internal val loadingBoxPlaceholder: @Composable LazyItemScope.() -> Unit = {
    LoadingBox()
}

/**
 * fillParentMaxHeight takes a share of the lazy list's viewport, so with an 800dp viewport the box
 * is 560dp tall and the empty state is centred within it.
 */
internal val emptyRequestsState: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillParentMaxHeight(0.7f).fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            icon = R.drawable.ic_list_alt,
            title = tr("No requests yet", "এখনো কোনো রিকোয়েস্ট দেননি"),
            null,
        )
    }
}
