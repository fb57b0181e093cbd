package com.garreto.blood.doctor.packages

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// classId selects which of the shared lambda bodies invoke() runs
class PackagesPaneKtExternalSyntheticLambda5(val classId: Int) : (Any?) -> Any? {

    /**
     * obj must be a PkgSale for every classId except 1, which takes a semantics receiver.
     */
    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            0 -> saleKey(obj as PkgSale)
            1 -> MyPackagesKtPatientTabsRow1.tabsRowSemantics(obj as SemanticsPropertyReceiver)
            else -> saleContentKey(obj as PkgSale)
        }
    }
}
