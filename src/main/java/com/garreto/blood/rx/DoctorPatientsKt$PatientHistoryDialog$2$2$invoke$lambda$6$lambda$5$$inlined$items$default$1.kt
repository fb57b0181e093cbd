package com.garreto.blood.rx

// Default content type: every item maps to null.
internal object DoctorPatientsNullContentType : (Any?) -> Any? {
    /**
     * Null is a single content type, so all rows count as compatible.
     */
    override fun invoke(item: Any?): Any? = null
}
