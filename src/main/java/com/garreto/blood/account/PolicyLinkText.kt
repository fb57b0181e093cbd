/*
 * Renders the policy link caption in a row; a label that is empty or only whitespace counts as
 * blank.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 政策标签为空白时显示政策链接地址
    @Composable
    internal fun RowScope.PolicyLinkLabel(t: HealthConsent.Text) {
        Text(t.policyLabel.ifBlank { t.policyUrl })
    }
