/*
 * Draws one upazila row in a lazy list, marking it selected from the current area choice and
 * binding its click to an upazila action built from the constructor's callbacks and district.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.doctor.Upazila

class UpazilaItemContent(
    private val items: List<Upazila>,
    private val nearMe: Boolean?,
    private val upazilaId: Int?,
    private val unionId: Int?,
    private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit,
    private val district: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items.
        val it = items[index]
        // Selected needs nearMe not true, matching upazila id and no union; upazilaId 5, unionId
        // null marks item 5.
        AreaRow(
            R.drawable.ic_location_on,
            it.label,
            null,
            selected = nearMe != true && upazilaId == it.id && unionId == null,
            onClick = remember(
                context,
                onNearMe,
                onChange,
                showUnion,
                onDismiss,
                district,
                it,
            ) {
                // Rebuilt only when a remembered key changes; nearMe and the ids are not keys.
                UpazilaClick(
                    district,
                    it,
                    context,
                    onNearMe,
                    onChange,
                    showUnion,
                    onDismiss,
                )
            }
        )
    }
}
