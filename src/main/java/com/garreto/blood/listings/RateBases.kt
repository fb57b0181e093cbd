package com.garreto.blood.listings

import com.garreto.blood.R

/**
 * Builds the rating dialog's one-line basis from locally known facts.
 */
internal object RateBases {

    /** Basis for a call made at [epochMs]; it stays valid until seven days
     *  after the Dhaka day of [nowMs]. */
    fun call(epochMs: Long, nowMs: Long = System.currentTimeMillis()) = RateBasis(
        line = RateWords.callLine(epochMs),
        icon = R.drawable.ic_call,
        // seven days
        lastDay = RateDays.dhakaDay(nowMs) + 604_800_000L
    )

    /** Basis for a bank page called at [calledAtMs]; valid for seven days
     *  after that Dhaka day, or without expiry when no call time is known. */
    fun bankPage(calledAtMs: Long?) = RateBasis(
        line = RateWords.bankCalled(),
        icon = R.drawable.ic_call,
        lastDay = calledAtMs?.let { RateDays.dhakaDay(it) + 604_800_000L }
    )

    /**
     * Basis for lab [tests] fetched at [fetchedAtMs]; a non-positive time
     * counts as unknown. Valid for 30 days after the fetch's Dhaka day.
     */
    fun lab(tests: List<String>, fetchedAtMs: Long?) = RateBasis(
        line = RateWords.labLine(
            tests,
            fetchedAtMs?.takeIf { it > 0 }?.let { RateDays.dhakaDay(it) }
        ),
        icon = R.drawable.ic_lab_report,
        // 30 days
        lastDay = fetchedAtMs?.takeIf { it > 0 }
            ?.let { RateDays.dhakaDay(it) + 2_592_000_000L }
    )

    /** Basis for a visit of [type] on [dateMs]; valid for 30 days after that
     *  date, or without expiry when the date is unknown. */
    fun visit(type: String, dateMs: Long?) = RateBasis(
        line = RateWords.visitLine(type, dateMs),
        icon = R.drawable.ic_event_outline,
        lastDay = dateMs?.let { it + 2_592_000_000L }
    )
}
