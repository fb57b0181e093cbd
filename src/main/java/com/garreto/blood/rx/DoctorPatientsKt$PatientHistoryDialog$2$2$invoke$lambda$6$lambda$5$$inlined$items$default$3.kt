package com.garreto.blood.rx

// Maps a list index to the content type of the item at that index.
internal class DoctorPatientsItemContentType(
    private val contentType: (Rx) -> Any?,
    private val items: List<Rx>
) : (Int) -> Any? {
    /**
     * Same index-to-item lookup as the key mapping; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
