/*
 * Supplies a supplier card's footer through SupplierAccountPart. It passes the initial account
 * only when that account belongs to the given supplier, plus a callback that advances the shared
 * reload counter.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

/** Optional account footer hook for the selected supplier card. */
class SupplierAccountContent(private val initialAccount: SupplierAccount?, private val reload: MutableIntState) {
    @Composable
    operator fun ColumnScope.invoke(s: Supplier) {
        // Names are compared ignoring case, so an account for "abc" matches supplier "ABC". Any
        // other supplier gets a null account.
        val account = initialAccount?.takeIf { it.supplier.equals(s.name, ignoreCase = true) }
        // Each call adds one to the counter, for example 3 becomes 4. The lambda is remembered
        // without keys because reload is fixed per instance.
        val onSet = remember<() -> Unit> { { reload.intValue = reload.intValue + 1 } }
        SupplierAccountPart(s, account, onSet)
    }

}
