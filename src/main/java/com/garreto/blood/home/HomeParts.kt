package com.garreto.blood.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.ambulance.LastAmbList
import com.garreto.blood.ambulance.LastAmbulanceList
import com.garreto.blood.blood.EmergencyBanner
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.TextButton

/** A home-list block with its own padding, optionally as wide as the list. */
@Composable
internal fun PadBlock(padding: PaddingValues, fillMaxWidth: Boolean, content: @Composable () -> Unit) {
    Box(Modifier.then(if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier).padding(padding)) { content() }
}

/** A warning card with a title, a message and one action. */
@Composable
internal fun Banner(title: String, message: String, actionLabel: String, onAction: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = c.errorContainer, contentColor = c.onErrorContainer)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(message, style = MaterialTheme.typography.bodySmall)
            TextButton(onAction) { Text(actionLabel) }
        }
    }
}

/** The area the home list is for, with change and refresh. */
@Composable
internal fun LocationHeader(profile: Profile, onChangeLocation: () -> Unit, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        locationIcon()
        Text(
            profile.placeName?.takeIf { it.isNotBlank() } ?: tr("Pick your area", "এলাকা বেছে নিন"),
            Modifier.weight(1f).padding(start = 6.dp),
            fontWeight = FontWeight.SemiBold,
        )
        TextButton(onChangeLocation) { Text(tr("Change", "বদলান")) }
        IconButton(onRefresh) { refreshIcon() }
    }
}

/** No open request near the user: says so and offers to create one. */
@Composable
internal fun NoRequestsCard(profile: Profile, onNewRequest: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(
            R.drawable.ic_list_alt,
            tr("No blood requests nearby", "কাছাকাছি কোনো রক্তের রিকোয়েস্ট নেই"),
            profile.placeName,
        )
        Button(onNewRequest, content = createRequestButton)
    }
}

/**
 * Urgent blood appeals for the area, then the ambulances last listed on this phone, each with a
 * call button, for an emergency without a connection. Read again when the tab, the home list or
 * the area changes.
 */
@Composable
internal fun EmergencySection(tab: Int, reload: Int, profile: Profile) {
    val context = LocalContext.current
    val saved = remember(tab, reload, profile.placeName) { LastAmbList.load(context) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        EmergencyBanner(tab * 1000 + reload, profile.placeName)
        if (saved != null) LastAmbulanceList(saved, Modifier.fillMaxWidth())
    }
}
