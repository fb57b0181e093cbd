/*
 * Renders a consent section's link caption in a row; with neither a label nor a URL, the text is
 * empty.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 没有链接标签时显示链接地址
    @Composable
    internal fun RowScope.LinkText(section: HealthConsent.Section) {
        Text(section.linkLabel ?: section.linkUrl.orEmpty())
    }
