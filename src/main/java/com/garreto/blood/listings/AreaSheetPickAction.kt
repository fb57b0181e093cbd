/*
 * Stores the arguments of one areaSheetPick call and replays them, with d, u and n last, each time
 * it is invoked as a no-argument function.
 */
package com.garreto.blood.listings

import android.content.Context

internal class AreaSheetPickAction(
    private val d: String?,
    private val u: Int?,
    private val n: Int?,
    private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit
) : () -> Unit {

    override fun invoke() {
        areaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, d, u, n)
    }
}
