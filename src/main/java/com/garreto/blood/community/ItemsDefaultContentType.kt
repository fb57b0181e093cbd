package com.garreto.blood.community

/**
 * Content-type function that ignores its Tip and always returns null.
 */
object ItemsDefaultContentType : Function1<Tip, Nothing?> {
    override fun invoke(item: Tip): Nothing? {
        return null
    }
}
