package com.garreto.blood.admin

// Default content type for ticket list items: none.
internal object AdminTicketsNoContentType : (Any?) -> Nothing? {
    /**
     * Always returns null, so every ticket shares a single content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
