package com.garreto.blood.rx

/** Pure rules for filling and checking lab report rows. */
object LabReportLogic {
    /** A result is the same test as an earlier result when the
     *  code and the key match, or (row with no code) the earlier
     *  row has no code either and the test text matches. */
    private fun same(a: LabResult, b: LabResult): Boolean = if (a.code.isNotBlank()) {
        // Coded rows must also share the key, so the same code under two keys stays two separate
        // tests.
        b.code == a.code && b.key == a.key
    } else {
        // A coded earlier row never matches an uncoded row, even when the test text is equal.
        b.code.isBlank() && b.test == a.test
    }

    /** A copy keeping the test, result, unit, range, flag and
     *  long mark, with the other fields cleared. */
    fun asFree(e: LabResult): LabResult =
        e.copy(group = "", code = "", key = "", low = null, high = null)

    /** Whether a dirty edit must carry a written reason. None is
     *  needed only when [corrected] and [keyed] are both set and
     *  every earlier result is still there with the same test,
     *  value and unit. */
    fun needsReason(
        dirty: Boolean,
        corrected: Boolean,
        earlier: List<LabResult>,
        kept: List<LabResult>,
        keyed: Boolean = true,
    ): Boolean {
        if (!dirty) return false
        // keyed defaults to true, so callers that leave it out depend on corrected alone.
        if (!(corrected && keyed)) return true
        // Each earlier result needs only one kept row with equal test, value and unit. An empty
        // earlier list never needs a reason.
        return earlier.any { old ->
            kept.none { it.test == old.test && it.result == old.result && it.unit == old.unit }
        }
    }

    /** The tests still waiting: those that no row with a recorded
     *  result answers by its form test, test name or group. */
    fun pending(tests: List<String>, rows: List<FilledRow>): List<String> = tests.distinct().filter { test ->
        rows.none { f -> f.r.result.isNotBlank() && (f.formTest == test || f.r.test == test || f.r.group == test) }
    }

    /** Carry existing results forward onto a freshly ordered
     *  (blank) list, and return the earlier rows nothing in the
     *  new order could take. One earlier row carries to at most
     *  one new row; a row without a match is left as it is. */
    fun prefill(
        new: List<LabResult>,
        earlier: List<LabResult>,
    ): Pair<List<LabResult>, List<LabResult>> {
        val carried = HashSet<Int>()
        val carriedTo = ArrayList<LabResult>(new.size)
        for (row in new) {
            // The earliest unclaimed match wins, so two equal earlier rows fill two equal new rows
            // in order.
            val i = earlier.indices.firstOrNull { it !in carried && same(row, earlier[it]) }
            if (i == null) {
                carriedTo.add(row)
                continue
            }
            carried.add(i)
            val e = earlier[i]
            carriedTo.add(
                if (row.code.isBlank()) {
                    row.copy(result = e.result, unit = e.unit, range = e.range, flag = e.flag, long = e.long)
                } else {
                    // A coded row keeps its own unit, range and long mark.
                    row.copy(result = e.result, flag = e.flag)
                },
            )
        }
        // Leftovers keep their earlier order. For example, earlier [A, B] and new [A] return [B].
        val consumed = earlier.indices.filter { it in carried }
        return carriedTo to earlier.filterIndexed { i, _ -> i !in consumed }
    }
}
