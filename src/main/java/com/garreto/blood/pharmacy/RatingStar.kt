package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AppIcon

/** Star icon for one rating step, filled up to the current rating; described by aspect label and step number. */
internal class RatingStar(
    private val index: Int,
    private val current: Int,
    private val aspect: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A star is filled when index <= current: with current 3, indices up to 3 are filled and
        // higher ones outlined. The description pairs the aspect label with the step number, so
        // each star reads differently.
        AppIcon(
            icon = if (index <= current) R.drawable.ic_star_fill else R.drawable.ic_star,
            contentDescription = aspectLabel(aspect) + " " + num(index),
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.tertiary,
        )
    }
}
