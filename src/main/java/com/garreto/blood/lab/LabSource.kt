package com.garreto.blood.lab

import com.garreto.blood.rx.LabOrder

/**
 * Where a test order was opened: at the lab's counter or in the app.
 */
object LabSource {
    /** Opened at the lab's counter. */
    const val COUNTER = "counter"
    /** Opened from the app. */
    const val APP = "app"

    /**
     * Any source other than exactly "counter" counts as the app.
     */
    fun of(o: LabOrder) = if (o.source == COUNTER) COUNTER else APP
}
