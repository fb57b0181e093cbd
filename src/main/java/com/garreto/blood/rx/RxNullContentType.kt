package com.garreto.blood.rx

// Default content type for lazy items: none.
internal data object RxNullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all lazy items share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
