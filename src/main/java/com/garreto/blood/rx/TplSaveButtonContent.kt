package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

/** Nội dung nút lưu template. */
@Composable
private fun RowScope.TplSaveButtonContent(busy: MutableState<Boolean>) =
    ButtonContent(busy.value, RxTplText.save())
