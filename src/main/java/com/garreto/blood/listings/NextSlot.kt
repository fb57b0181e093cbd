package com.garreto.blood.listings

/** পরবর্তী সিরিয়াল */
data class NextSlot(
    val date: String,
    val label: String,
    val available: Boolean,
    /** কোন চেম্বারের সূচক */
    val chamberIndex: Int? = null,
)
