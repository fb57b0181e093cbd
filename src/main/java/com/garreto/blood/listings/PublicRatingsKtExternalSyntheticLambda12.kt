/*
 * A zero-argument callable that routes to one of three functions by classId, passing its stored
 * values. 0 calls PublicRatingsKt's toggleLike lambda, 1 calls ProviderDetailKt.onTextActionClick,
 * and any other value calls ProviderDetailKt.onChamberClick.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.appointment.ProviderDetailKt

public final /* synthetic */ class PublicRatingsKtExternalSyntheticLambda12(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
) : Function0<Any?> {
    // classId selects which of the shared lambda bodies this instance runs.
    public override fun invoke(): Any? = when (this.classId) {
        // Casts happen only when invoke runs, so values of the wrong type throw ClassCastException
        // at the call, not at construction.
        0 -> PublicRatingsKt.`toggleLike$lambda$3`(
            this.flag,
            this.first as RatingsRef,
            this.second as MutableState<Boolean>,
        )
        // Here flag is the last argument, while the other two branches take it first.
        1 -> ProviderDetailKt.onTextActionClick(
            this.first as Context,
            this.second as String,
            this.flag,
        )
        else -> ProviderDetailKt.onChamberClick(
            this.flag,
            this.first as Context,
            this.second as Chamber,
        )
    }
}
