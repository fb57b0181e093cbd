/*
 * Draws one chip for each listed day, then an "other day" chip. All chips share the otherOn, day
 * and pickOther state. A listed day shows as selected only while otherOn is false and day equals
 * it. Choosing the other chip sets otherOn, clears day and raises pickOther, so a custom day can
 * be written into day later.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HomeRequestDaysContent(
    private val days: List<Long>,
    private val wdOf: (Long) -> Int,
    private val otherOn: MutableState<Boolean>,
    private val day: MutableState<Long?>,
    private val pickOther: MutableState<Boolean>,
) {

    @Composable
    fun invoke(scope: FlowRowScope) {
        // Each label is the short weekday followed by the formatted date up to its first space.
        days.forEach { d ->
            HomeChoice(
                "${wdLabel(wdOf(d))} ${
                    HomeWhen.date(d).substringBefore(' ')
                }", !otherOn.value && day.value == d,
                { pickDay(d, otherOn, day) }, "home_day_$d"
            )
        }
        // The "other day" chip shows the custom day once one is chosen
        val custom = if (otherOn.value) day.value else null
        HomeChoice(
            custom?.let { "${wdLabel(wdOf(it))} ${HomeWhen.date(it).substringBefore(' ')}" }
                ?: HomeBookText.otherDay(),
            otherOn.value,
            { pickOther(otherOn, day, pickOther) }, "home_day_other"
        )
    }

    private fun wdLabel(v: Int): String {
        return HomeWhen.short(v)
    }

    /**
     * Clearing otherOn stops the other chip from showing this listed day as its custom label.
     */
    private fun pickDay(d: Long, otherOn: MutableState<Boolean>, day: MutableState<Long?>) {
        otherOn.value = false
        day.value = d
    }

    private fun pickOther(otherOn: MutableState<Boolean>, day: MutableState<Long?>, pickOther: MutableState<Boolean>) {
        otherOn.value = true
        day.value = null
        pickOther.value = true
    }
}
