package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.DialogText

/** Lambdas của `NextSession`: nội dung các `TextButton` và văn bản rút gói. */
object ComposableSingletonsNextSession {
    /**
     * withdrawYesLabel shows the same label, but the two are separate instances.
     */
    @JvmField
    val withdrawLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.withdraw()) }

    @JvmField
    val withdrawText: @Composable (() -> Unit) = {
        Text(PkgText.withdrawText(), style = MaterialTheme.typography.bodyLarge)
    }

    @JvmField
    val withdrawYesLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.withdraw()) }

    /**
     * The negative answer comes from the shared DialogText, not PkgText.
     */
    @JvmField
    val noLabel: @Composable (RowScope.() -> Unit) = { Text(DialogText.no()) }

}
