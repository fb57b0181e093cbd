/*
 * A one-argument function that classId routes to a row action or a scope action.
 */
package com.garreto.blood.shop.offline

class OfflineEngineLambda23(val classId: Int, private val collection: Collection<*>) : Function1<Any?, Any?> {
    override operator fun invoke(value: Any?): Any? =
            when (classId) {
                // Id 0 needs a HashSet<String> and an OpRow; any other id needs an OffScope list
                // and an OffScope value.
                0 -> rowAction(collection = collection as HashSet<String>, row = value as OfflineEngine.OpRow)
                else -> scopeAction(collection as List<OffScope>, value as OffScope)
            }
}
