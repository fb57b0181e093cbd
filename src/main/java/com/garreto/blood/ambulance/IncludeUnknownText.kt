/*
 * Shows how many requests with unknown fare are included. The English text inserts unknownFree as
 * is, while the Bengali text wraps it in num.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

@Composable
fun RowScope.IncludeUnknownText(req: AmbReq) {
    Text(tr("Include ${req.unknownFree} with unknown fare", "ভাড়া জানা নেই এমন ${num(req.unknownFree)}টাও"))
}
