/*
 * Renders the label of the report-doctor button as a single Text, coloured with the error colour
 * of the scheme given when it is built.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/** Label of the report-doctor text button, in the error colour. */
private class ReportDoctorLabel(
    private val scheme: ColorScheme,
) {
    /**
     * The RowScope parameter lets a button's content slot call this directly. It is not used
     * inside.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = tr("Doctor didn't join? Report", "\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0 \u0995\u09b2\u09c7 \u0986\u09b8\u09c7\u09a8\u09a8\u09bf? \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09c1\u09a8"),
            color = scheme.error,
        )
    }
}
