package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/** Clickable path bar with a back arrow and the "my work" title; [label] is read out as its description. */
@Composable
fun WorkPathBarContent(scheme: ColorScheme, label: String, onBack: () -> Unit) {
    // The outer Row pads the bar; the inner Row pads the content inside the clickable Surface.
    Row(modifier = Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The Surface is announced as one button named by label. Its 48 dp minimum height meets
        // the Material touch-target minimum. The "work_path" tag lets UI tests find it.
        Surface(onClick = onBack,
            modifier = Modifier.heightIn(min = 48.dp).semantics(mergeDescendants = false) { role = Role.Button; contentDescription = label }.testTag("work_path"),
            shape = MaterialTheme.shapes.small,
            color = scheme.surface) {
            Row(modifier = Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // A null description keeps the icon silent, because label on the Surface already
                // describes the bar.
                AppIcon(R.drawable.ic_arrow_back, null, Modifier.size(14.dp), scheme.onSurfaceVariant)
                Text(WorkFrameText.myWork(), Modifier.padding(start = 4.dp), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp, lineHeight = 18.sp))
            }
        }
    }
}
