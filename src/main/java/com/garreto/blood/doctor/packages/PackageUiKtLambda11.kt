/*
 * Sends a no-argument call to one of fifteen functions across the package screens. Each one gets
 * the same captured MutableState and returns its own result.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.MutableState

/** Shared no-argument lambda over a [MutableState]; [classId] picks which lambda body runs. */
class PackageUiKtLambda11(val classId: Int, val state: MutableState<*>) : Function0<Any?> {
    /**
     * The state goes through as MutableState<*> with no cast, so each target takes a
     * star-projected state; its result is returned unchanged as Any?.
     */
    override fun invoke(): Any? {
        // Each classId from 0 to 13 maps to one function, and any other value, including a
        // negative one, runs the PkgUiKt fallback in the else branch.
        return when (classId) {
            0 -> PkgUiKt.`$r8$lambda$DbjWM2Rot_RULKAJqzhwxCv_tfQ`(state)
            // Branches 1 to 5 call classes whose names contain dollar signs, which is why those
            // names need backticks.
            1 -> `GivePackageKt$GivePackageBody$2$7`.`$r8$lambda$Fs41L9cExZYsA_Ba4_SHgHFvrCM`(state)
            2 -> `GivePackageKt$GivePackageBody$2$8`.`$r8$lambda$8nnp1NdX7tKVLXFgsQ9h0UZZtVM`(state)
            3 -> `NextSessionKt$NextSessionBlock$2$4$1`.`$r8$lambda$UikVrQDLdour6m1hmNmBbeTykXY`(state)
            4 -> `NextSessionKt$NextSessionBlock$5$3`.`$r8$lambda$TMZNOUjM8hRzOGaBg4OubS4ZbF8`(state)
            5 -> `ProPayPartKt$ProPayPart$2$2`.`$r8$lambda$6toRVWLNkrn75afEOz4zerHT0_4`(state)
            6 -> MyPackagesKt.`$r8$lambda$P8M_YvhWFUsRBq45gjXOdBd_3G8`(state)
            7 -> NextSessionKt.`$r8$lambda$Rf_pmR9Nzg_i8KPoHrWzrxcU1Xk`(state)
            8 -> NextSessionKt.`$r8$lambda$Q2ZmjFm8QE5Q1HI6XWB8iijXGPg`(state)
            9 -> PackageTypesKt.`$r8$lambda$w57r9GZl5M9APO4hDuoZ2Y01_d0`(state)
            10 -> PackageTypesKt.`$r8$lambda$z0gy7hj0LFpBWyEri2hEEmGX1_Y`(state)
            11 -> PackagesPaneKt.`$r8$lambda$eJJWJNpkk0iD6_GyUQihXXfjyXw`(state)
            12 -> PackagesPaneKt.`$r8$lambda$YCZHxX0YSc9FP_jozYl8cVtVQK4`(state)
            13 -> PackagesPaneKt.`$r8$lambda$DJIIu8RsB7WQ_iSIzet5ApfbReM`(state)
            else -> PkgUiKt.`$r8$lambda$8JgRIrWv_4mZF_uUaPiTm_axt_Y`(state)
        }
    }
}
