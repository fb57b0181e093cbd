package com.garreto.blood.rx

/**
 * The entry screen's rows: turning templates into rows, reading results back
 * out of them, and the flag and range checks run on them.
 */
object LabEntryRows {

    /** One free-text row for a test without a template. */
    fun free(test: String = "", formTest: String = "") = EntryRow(
        LabResult(test, "", "", "", ""),
        false,
        false,
        emptyList(),
        null to null,
        "",
        "",
        formTest,
    )

    /**
     * Expand templates into rows, one per parameter. A form without a code or
     * parameters becomes a single free row. A numeric parameter without a band
     * but with range text is hinted by age ("child") or by sex ("sex").
     */
    fun from(forms: List<LabForm>, child: Boolean): List<EntryRow> =
        forms.flatMap { f ->
            if (f.code == null || f.params.isEmpty()) {
                // The test name fills both the result's test and formTest.
                listOf(free(f.test, f.test))
            } else {
                f.params.map { p ->
                    val drawn = p.low != null || p.high != null
                    val band = when {
                        // A band drawn from low/high takes precedence, and a blank range leaves
                        // nothing to hint, so both give no hint.
                        !p.numeric || drawn || !p.range.isNotBlank() -> ""
                        child -> "child"
                        p.split -> "sex"
                        else -> ""
                    }
                    // base keeps the template's band so toKeep and unitWithoutRange can tell when
                    // the user changed it.
                    EntryRow(
                        LabResult(
                            p.name,
                            "",
                            p.unit,
                            when {
                                // A non-numeric parameter falls back to its text when its range is
                                // blank.
                                !p.numeric -> p.range.ifBlank { p.text }
                                drawn -> RxNetText.range(p.low, p.high)
                                // A child's row shows no range here; the template's range text
                                // moves to hintText instead.
                                band == "child" -> ""
                                else -> p.range
                            },
                            "",
                            f.name,
                            f.code,
                            p.key,
                            p.low,
                            p.high,
                            p.long,
                        ),
                        true,
                        p.numeric,
                        p.options,
                        p.low to p.high,
                        fmtNum(p.low),
                        fmtNum(p.high),
                        f.test,
                        p.unit,
                        p.min,
                        p.max,
                        p.text,
                        split = p.split,
                        hint = band,
                        hintText = if (band.isNotEmpty()) p.range else "",
                    )
                }
            }
        }

    /**
     * The result a row saves: result and unit trimmed, and the flag worked
     * out by [flagOf].
     */
    fun item(e: EntryRow): LabResult {
        val result = e.r.result.trim()
        val unit = e.r.unit.trim()
        val flag = flagOf(e)
        // A banded numeric row's range is rebuilt from its numbers.
        val range = if (e.numeric && (e.r.low != null || e.r.high != null)) {
            RxNetText.range(e.r.low, e.r.high)
        } else {
            e.r.range
        }
        return e.r.copy(result = result, unit = unit, flag = flag, range = range)
    }

    /**
     * The fixed numeric rows whose band or unit differs from the template's.
     * Rows split by sex count only when the gender is known.
     */
    fun toKeep(rows: List<EntryRow>, gender: String): List<EntryRow> = rows.filter {
        // Rows without a code, such as free rows, are never kept.
        it.fixed && it.numeric && it.r.code.isNotBlank() &&
            (!it.split || gender.isNotBlank()) &&
            (it.r.low != it.base.first || it.r.high != it.base.second ||
                it.r.unit.trim() != it.formUnit)
    }

    /**
     * A fixed numeric row whose unit was changed from the template's while its
     * band was left at the template's values.
     */
    fun unitWithoutRange(e: EntryRow): Boolean =
        e.fixed && e.numeric && e.formUnit.length > 0 &&
            e.r.unit.trim() != e.formUnit &&
            (e.base.first != null || e.base.second != null) &&
            e.r.low == e.base.first && e.r.high == e.base.second

    /**
     * Fill fixed rows that have no typed band with the band, range and hints
     * of the matching template row (same code and key).
     */
    fun withForm(rows: List<EntryRow>, forms: List<LabForm>, child: Boolean): List<EntryRow> {
        // Templates are expanded again with the current child flag, so the hints follow the
        // patient's age.
        val expected = from(forms, child)
        return rows.map { w ->
            // Rows with a typed band are left alone.
            if (!w.fixed || w.lowText.isNotBlank() || w.highText.isNotBlank()) return@map w
            // The first template row with the same code and key wins; with no match the row stays
            // as it is.
            val fill = expected.firstOrNull { it.r.code == w.r.code && it.r.key == w.r.key }
                ?: return@map w
            // Non-numeric rows keep their own range text. base is reset to the template's band so
            // later change checks compare against it.
            w.copy(r = w.r.copy(low = fill.r.low, high = fill.r.high,
                range = if (w.numeric) fill.r.range else w.r.range),
                base = fill.base,
                lowText = fill.lowText, highText = fill.highText,
                hint = fill.hint, hintText = fill.hintText)
        }
    }

    /** Whole numbers print without a decimal point; others as they are. */
    fun fmtNum(d: Double?): String = when {
        d == null -> ""
        // The infinity check matters because floor(Infinity) equals Infinity and toLong would
        // print Long.MAX_VALUE; NaN fails the equality and prints "NaN". For example, 5.0 gives
        // "5" and 5.5 gives "5.5".
        d == kotlin.math.floor(d) && !d.isInfinite() -> d.toLong().toString()
        else -> d.toString()
    }

    /**
     * The flag a row saves with. A flag worked from a typed number wins;
     * otherwise a non-numeric row whose flag wasn't set and whose result
     * differs from normal is "abnormal", and anything else keeps its flag.
     */
    fun flagOf(e: EntryRow): String = auto(e)
        ?: if (!e.flagSet && !e.numeric &&
            LabNumbers.differsFromNormal(e.r.result, e.text, e.options)) "abnormal"
        else e.r.flag

    /** The flag a typed number earns, or none. */
    fun auto(e: EntryRow): String? =
        if (!e.numeric || e.r.long) null else LabNumbers.flag(e.r.result, e.r.low, e.r.high)

    /** A numeric row whose non-blank result doesn't read as a number. */
    fun notNumber(e: EntryRow): Boolean =
        e.numeric && !e.r.long && e.r.result.isNotBlank() && LabNumbers.parse(e.r.result) == null

    /**
     * A numeric row in the template's unit whose result falls outside what
     * the parameter can plausibly measure.
     */
    fun suspicious(e: EntryRow): Boolean =
        e.numeric && e.r.unit.trim() == e.formUnit &&
            LabNumbers.implausible(e.r.result, e.min, e.max)
}
