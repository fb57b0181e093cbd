package com.garreto.blood.labstock

import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to supplierKey, used as the list key of each supplier.
internal class LabStockSuppliersPage2Key : FunctionReferenceImpl(
    1,
    Class.forName("com.garreto.blood.labstock.LabStockSuppliersKt"),
    "supplierKey",
    "supplierKey(Lcom/garreto/blood/labstock/LabSupplier;)Ljava/lang/String;",
    1,
), Function1<LabSupplier, String> {

    /**
     * Delegates to supplierKey, so list keys are only as distinct as the strings it returns per
     * supplier.
     */
    override fun invoke(p0: LabSupplier): String {
        return supplierKey(p0)
    }

    /**
     * Every use passes this one shared function object.
     */
    companion object {
        @JvmField
        val INSTANCE = LabStockSuppliersPage2Key()
    }
}
