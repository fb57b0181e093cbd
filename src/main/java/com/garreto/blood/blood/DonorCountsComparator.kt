package com.garreto.blood.blood

import com.garreto.blood.core.data.DonorResponse
import java.util.Comparator

/**
 * Comparator used to sort donor responses by [counts], highest first.
 */
class DonorCountsComparator:Comparator<DonorResponse>{
    override fun compare(o1: DonorResponse, o2: DonorResponse): Int {
        // The arguments are swapped so higher counts sort first, and equal counts return 0.
        return compareValues(o2.counts(),o1.counts())
    }
}
