package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.rx.LabCodePreview

// Once a report for this prescription exists, the button offers a new test instead.
@Composable internal fun ConfirmLabel(busy: Boolean, preview: LabCodePreview) =
    ButtonContent(busy, tr(if (preview.last != null) "New test" else "Take the sample", if (preview.last != null) "নতুন পরীক্ষা" else "নমুনা নিলাম"))
