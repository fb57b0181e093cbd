package com.garreto.blood.labstock

// Function reference to supplierKey, used as the list key of each supplier.
internal class LabStockSuppliersPage2Key : Function1<LabSupplier, String> {

    /**
     * Delegates to supplierKey, so list keys are only as distinct as the strings it returns per
     * supplier.
     */
    override fun invoke(supplier: LabSupplier): String {
        return supplierKey(supplier)
    }

    /**
     * Every use passes this one shared function object.
     */
    companion object {
        @JvmField
        val INSTANCE = LabStockSuppliersPage2Key()
    }
}
