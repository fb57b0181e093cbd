package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.BackTopBar

/** 顶栏：返回键 + 标题。 */
@Composable
internal fun ExPhotoDialogTopBar(
    name: String,
    onDismiss: () -> Unit,
) = BackTopBar(name, onDismiss)
