package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest

/** Maps a list index to the content type of the correction request at that index. */
private class CorrectionsItemContentType(
    private val contentType: (CorrectionRequest) -> Any?,
    private val items: List<CorrectionRequest>,
) : (Int) -> Any? {
    /**
     * Index must be valid for items; the mapped content type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
