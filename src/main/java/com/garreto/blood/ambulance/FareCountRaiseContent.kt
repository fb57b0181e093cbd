package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

// Label of the button that raises the fare limit to [to].
@Composable
internal fun RowScope.FareCountRaiseLabel(to: Int) {
    // Both languages use the same taka(to) text; only the word order differs.
    Text(tr("Raise to ${taka(to)}", "${taka(to)} পর্যন্ত বাড়ান"))
}
