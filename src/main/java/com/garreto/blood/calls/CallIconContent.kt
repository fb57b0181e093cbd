/*
 * Reading busy.value inside the composable subscribes this icon to that state, so setting or
 * clearing it elsewhere swaps spinner and call icon on the next recomposition. The tint depends on
 * the button style passed in.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/**
 * The call button's leading icon: a small spinner while a call start is in flight,
 * else the call icon.
 */
internal class CallIconContent(
    private val callDesc: String?,
    private val style: ContactStyle,
    private val cs: ColorScheme,
    private val busy: MutableState<*>,
) {
    @Composable
    operator fun invoke() {
        // Only nullness matters here: the state is star-projected, so any non-null value means a
        // call start is pending.
        if (busy.value != null) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            // The icon uses onPrimary for the PRIMARY_PHONE style and primary for every other
            // style.
            AppIcon(
                R.drawable.ic_call,
                callDesc,
                Modifier,
                if (style == ContactStyle.PRIMARY_PHONE) cs.onPrimary else cs.primary,
            )
        }
    }
}
