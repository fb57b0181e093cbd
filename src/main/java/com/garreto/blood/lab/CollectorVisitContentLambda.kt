/*
 * Shows each test of a visit as a tag in a flow row, coloured with the primary container and
 * on-primary-container colours of the given scheme.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.Tag

internal class CollectorVisitContentLambda(private val visit: CollectorVisit, private val scheme: ColorScheme) {
    @Composable
    public operator fun FlowRowScope.invoke() {
        for (test in visit.tests) {
            Tag(test, scheme.primaryContainer, scheme.onPrimaryContainer)
        }
    }
}
