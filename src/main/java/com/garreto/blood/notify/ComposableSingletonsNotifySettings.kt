/*
 * Defines settings-screen lambdas: button labels, a row title and note, and two icons. Those with
 * a RowScope receiver have the shape of Material 3 button content, and the rest fit slots without
 * a receiver. As object fields, each is created once and reused.
 */
package com.garreto.blood.notify

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.DialogText

/**
 * Shared composable lambdas of the notification settings screen that capture nothing
 * from their enclosing scope.
 */
object ComposableSingletonsNotifySettings {
    @JvmField
    val tryAgainLabel: @Composable RowScope.() -> Unit = { Text(tr("Try again", "আবার চেষ্টা করুন")) }

    @JvmField
    val phoneSettingsLabel: @Composable () -> Unit = { Text(tr("Notifications in phone settings", "ফোনের সেটিংসে নোটিফিকেশন")) }

    @JvmField
    val perTypeNote: @Composable () -> Unit = { Text(tr("Sound, vibration and pop-up for each type", "প্রতিটা ধরনের শব্দ, কম্পন আর ভেসে ওঠা")) }

    /**
     * Passes null as the icon's second argument, whereas the inbox refresh icon passes text there.
     */
    @JvmField
    val settingsIcon: @Composable () -> Unit = { AppIcon(R.drawable.ic_settings_outline, null) }

    @JvmField
    val chevronIcon: @Composable () -> Unit = { AppIcon(R.drawable.ic_chevron_right, null) }

    @JvmField
    val turnOffLabel: @Composable RowScope.() -> Unit = { Text(tr("Turn off", "বন্ধ করুন")) }

    /**
     * Takes its text from DialogText.no() instead of a literal English and Bengali pair.
     */
    @JvmField
    val noLabel: @Composable RowScope.() -> Unit = { Text(DialogText.no()) }
}
