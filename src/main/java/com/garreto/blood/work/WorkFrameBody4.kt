package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.garreto.blood.work.menus.MenuCtx

/**
 * The top of the settings section: the [SetupTop] block for an owner of the selected biz, followed
 * by the optional extra top content.
 */
@Composable
internal fun ColumnScope.Body(
    biz: MyBiz?,
    ctx: MenuCtx,
    rows: List<WorkBiz>,
    noteGo: (String) -> Unit,
    noteModel: BizNotesModel?,
    settingsTop: (@Composable ColumnScope.() -> Unit)?,
) {
    // SetupTop shows only to an owner of a selected biz. A missing note model counts as approved.
    if (biz != null && ctx.owner) SetupTop(biz, rows, noteGo, noteModel?.approved ?: true)
    settingsTop?.invoke(this)
}
