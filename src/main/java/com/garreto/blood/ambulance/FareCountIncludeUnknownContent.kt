package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

// Label of the button that also includes the cars with an unknown fare.
@Composable
internal fun RowScope.FareCountIncludeUnknown(count: FareCount) {
    // The English text uses the raw count, while the Bangla text formats it through num.
    Text(
        tr(
            "Include ${count.unknown} with unknown fare",
            "ভাড়া জানা নেই এমন ${num(count.unknown)}টাও নিন",
        )
    )
}
