package com.garreto.blood.calls

import com.garreto.blood.core.tr

/**
 * The closed vocabulary for a call report — the codes and the user-facing labels.
 */
object CallReportReason {
    val ALL = listOf("harassment", "spam", "fake", "other")

    /**
     * Any code outside ALL gets the same "Something else" label as "other".
     */
    fun label(r: String) = when (r) {
        "harassment" -> tr("Harassment or abuse", "হয়রানি বা গালাগাল")
        "spam" -> tr("Unwanted / repeated calls", "অকারণে বা বারবার কল")
        "fake" -> tr("Fake person or request", "ভুয়া মানুষ বা অনুরোধ")
        else -> tr("Something else", "অন্য কারণ")
    }
}
