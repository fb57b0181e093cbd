package com.garreto.blood.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Content of the Post button; shows the busy state while the post call is in flight. */
@Composable
internal fun RowScope.AskQuestionPostLabel(busy: MutableState<Boolean>) {
    // Reading busy.value here makes the label recompose when the post call starts and ends.
    ButtonContent(
        busy.value,
        tr("Post", "পোস্ট করুন"),
        R.drawable.ic_send
    )
}
