/*
 * Supplies the diet-chart texts, each a fixed pair of strings handed to tr, which picks one of the
 * two. The functions keep no state and can be called in any order. byLine builds a chart's
 * identifying line from the doctor name, the nutritionist label and the creation day, drops blank
 * entries, and joins the rest with a dot.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.tr

object DietText {
    fun title(): String = tr("Diet chart", "\u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F")

    /**
     * byLine reuses this label, so changing it also changes the identifying line printed on every
     * chart.
     */
    fun nutritionist(): String = tr("Nutritionist", "\u09AA\u09C1\u09B7\u09CD\u099F\u09BF\u09AC\u09BF\u09A6")

    fun none(): String = tr("No diet charts yet", "\u098F\u0996\u09A8\u09CB \u0995\u09CB\u09A8\u09CB \u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F \u09A8\u09C7\u0987")

    fun newTitle(): String = tr("New diet chart", "\u09A8\u09A4\u09C1\u09A8 \u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F")

    fun newPatient(): String = tr("New patient + diet chart", "\u09A8\u09A4\u09C1\u09A8 \u09B0\u09CB\u0997\u09C0 + \u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F")

    fun give(): String = tr("Give diet chart", "\u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F \u09A6\u09BF\u09A8")

    fun given(): String = tr("Diet chart given", "\u09A1\u09BE\u09AF\u09BC\u09C7\u099F \u099A\u09BE\u09B0\u09CD\u099F \u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")

    /**
     * DietDraft.json returns null in the same situation, when no diet part has any written text.
     */
    fun needOne(): String = tr("Write at least one part", "\u0985\u09A8\u09CD\u09A4\u09A4 \u098F\u0995\u099F\u09BE \u0998\u09B0 \u09B2\u09BF\u0996\u09C1\u09A8")

    fun print(): String = tr("Print", "\u09AA\u09CD\u09B0\u09BF\u09A8\u09CD\u099F \u0995\u09B0\u09C1\u09A8")

    /** The identifying line on a chart: doctor, nutritionist and
     *  the creation day, blank parts left out. */
    fun byLine(rx: Rx): String = listOf(
        rx.doctorName,
        nutritionist(),
        RxTplText.day(rx.createdAt),
    ).filter { it.isNotBlank() }
        .joinToString(" · ")
}
