/*
 * Click handler that calls areaSheetPick with d, u.id and null in the last place, plus its stored
 * context and callbacks, each time it is invoked.
 */
package com.garreto.blood.listings

import android.content.Context
import com.garreto.blood.doctor.Upazila

internal class UpazilaClick(
    private val d: String,
  private val u: Upazila,
  private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
  private val showUnion: Boolean,
  private val onDismiss: () -> Unit,
) : Function0<Unit> {

  override fun invoke() = areaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, d, u.id, null)
}
