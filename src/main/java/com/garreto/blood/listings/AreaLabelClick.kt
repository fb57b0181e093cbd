/*
 * Click handler that passes its stored d, u and n unchanged, together with the context and
 * callbacks, to areaSheetPick each time it is invoked.
 */
package com.garreto.blood.listings

import android.content.Context

internal class AreaLabelClick(
    private val d: String,
    private val u: Int?,
    private val n: Int?,
    private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit,
) : Function0<Unit> {

  override fun invoke() = areaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, d, u, n)
}
