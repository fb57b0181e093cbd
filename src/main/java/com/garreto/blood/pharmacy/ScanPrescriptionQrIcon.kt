/*
 * Shows a 24 dp QR-scan icon in the theme's primary colour, with an English and a Bengali label
 * about scanning a prescription QR.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
fun ScanPrescriptionQrIcon() {
    // The size is fixed here with no modifier parameter, so callers cannot resize the icon.
    AppIcon(
        R.drawable.ic_qr_scan,
        tr(
            "Scan the prescription QR",
            "প্রেসক্রিপশনের QR স্ক্যান করুন"
        ),
        tint = MaterialTheme.colorScheme.primary,
        modifier = Modifier.size(24.dp)
    )
}
