/*
 * Offers two ways to send the prescription: at a shop, or online with home delivery. Each row's
 * click closes the choice by clearing sendChoice and then stores "shop" or "online" in
 * pickPharmacy. Both rows share one layout and one icon tint and differ only in label, icon and
 * the stored string.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

/**
 * The colour scheme is passed in rather than read here, so both icons take the caller's primary
 * colour.
 */
internal class PickChoiceList(
    private val sendChoice: MutableState<Boolean>,
    private val pickPharmacy: MutableState<String?>,
    private val colorScheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A transparent container lets each row show the background of whatever holds this
            // column.
            val shopColors = ListItemDefaults.colors(containerColor = Color.Transparent)
            val shopHeadline: @Composable () -> Unit = { Text(tr("At the shop: send it to the shop", "দোকানে: দোকানে পাঠান")) }
            // Both writes happen in one click handler, so the next recomposition sees the choice
            // closed and the pharmacy mode set together.
            val shopModifier = Modifier.clickable(onClick = {
                sendChoice.value = false
                pickPharmacy.value = "shop"
            })
            val shopIcon: @Composable () -> Unit = {
                val tint = colorScheme.primary
                AppIcon(R.drawable.ic_storefront, null, tint = tint)
            }
            ListItem(
                headlineContent = shopHeadline,
                modifier = shopModifier,
                leadingContent = shopIcon,
                colors = shopColors,
            )
            val onlineColors = ListItemDefaults.colors(containerColor = Color.Transparent)
            val onlineHeadline: @Composable () -> Unit = { Text(tr("Online: home delivery", "অনলাইন: বাসায় ডেলিভারি")) }
            val onlineModifier = Modifier.clickable(onClick = {
                sendChoice.value = false
                pickPharmacy.value = "online"
            })
            val onlineIcon: @Composable () -> Unit = {
                val tint = colorScheme.primary
                AppIcon(R.drawable.ic_local_shipping, null, tint = tint)
            }
            ListItem(
                headlineContent = onlineHeadline,
                modifier = onlineModifier,
                leadingContent = onlineIcon,
                colors = onlineColors,
            )
        }
    }
}
