package com.garreto.blood.work

import com.garreto.blood.core.tr

/** The queue's line-toggle labels. */
object QueueText {
    // less and more are the two labels of one toggle; change them as a pair.
    fun less(): String = tr("Less", "কম")

    fun more(): String = tr("More", "আরও")
}
