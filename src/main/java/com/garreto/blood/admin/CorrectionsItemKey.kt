package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest

/** Maps a list index to the key of the correction request at that index. */
private class CorrectionsItemKey(
    private val key: (CorrectionRequest) -> Any,
    private val items: List<CorrectionRequest>,
) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
