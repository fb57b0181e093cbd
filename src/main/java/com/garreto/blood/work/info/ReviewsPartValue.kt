package com.garreto.blood.work.info

import androidx.compose.runtime.MutableIntState

/** Shared no-argument value provider; [kind] selects what is computed from [target]. */
class ReviewsPartValue(val target: Any?, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Kinds 0 and 1 need a MutableIntState target, and any other kind needs an ArrayList.
        when (kind) {
            0 -> return retryEnabled(target as MutableIntState)
            1 -> return retryLabel(target as MutableIntState)
            else -> return reviewCount(target as ArrayList<*>)
        }
    }
}
