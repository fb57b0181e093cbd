/*
 * Packs a booking card, an online chamber summary or a chamber detail into one composable
 * (Composer, Int) function. The first secondary constructor fixes classId 0 and stores the
 * booking, two callbacks, mine, the current time and two ints. The second takes classId from its
 * caller and stores the chamber's symptom, name, fee, eta, phone, token id and schedule value.
 * invoke casts the slots back per branch, so a slot's type depends on the constructor that filled
 * it.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer

import com.garreto.blood.doctor.appointment.onlineChamberDetailLambda
import com.garreto.blood.doctor.appointment.onlineChamberSummaryLambda

// classId selects which captured lambda body this instance runs.
class SafetyCheckinLambda25 private constructor(
    val classId: Int,
    val captured0: Any,
    val captured1: Any,
    val captured2: Any?,
    val captured3: Long,
    val captured4: Any,
    val captured5: Int,
    val captured6: Int,
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, intValue: Int): Any? {
        return when (classId) {
            // captured2 is nullable because the chamber constructor keeps the optional fee there;
            // on this branch it holds the non-null mine.
            0 -> safetyBookingCardLambda(
                captured0 as HomeBooking,
                captured1 as () -> Unit,
                captured2 as SafetyMine,
                captured3,
                captured4 as () -> Unit,
                captured5,
                captured6,
                composer,
                intValue,
            )
            // Summary and detail take the same argument list. classId 1 picks the summary, and any
            // value other than 0 or 1 falls to the detail.
            1 -> onlineChamberSummaryLambda(
                captured0 as String,
                captured1 as String,
                captured3,
                captured4 as String,
                captured2 as Long?,
                captured5,
                captured6,
                composer,
                intValue,
            )
            else -> onlineChamberDetailLambda(
                captured0 as String,
                captured1 as String,
                captured3,
                captured4 as String,
                captured2 as Long?,
                captured5,
                captured6,
                composer,
                intValue,
            )
        }
    }

    constructor(
        booking: HomeBooking,
        onSkip: () -> Unit,
        mine: SafetyMine,
        nowMillis: Long,
        onBook: () -> Unit,
        nextAppointLabel: Int,
        index: Int,
    ) : this(
        classId = 0,
        captured0 = booking,
        captured1 = onSkip,
        captured2 = mine,
        captured3 = nowMillis,
        captured4 = onBook,
        captured5 = nextAppointLabel,
        captured6 = index,
    )
    /**
     * eta goes into the Long slot captured3, so that slot is a Long in both constructors. The
     * nullable fee goes into captured2, the only slot typed Any?.
     */
    constructor(
        symptom: String,
        name: String,
        eta: Long,
        phone: String,
        fee: Long?,
        tokenId: Int,
        scheduledAt: Int,
        classId: Int,
    ) : this(
        classId = classId,
        captured0 = symptom,
        captured1 = name,
        captured2 = fee,
        captured3 = eta,
        captured4 = phone,
        captured5 = tokenId,
        captured6 = scheduledAt,
    )
}
