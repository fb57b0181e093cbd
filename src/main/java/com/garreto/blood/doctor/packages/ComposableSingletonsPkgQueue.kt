/*
 * Holds two shared composable lambdas that each draw nothing.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Composable

/** Lambdas rỗng của `PkgQueue`. */
object ComposableSingletonsPkgQueue {
    /**
     * The body is empty, so invoking it emits no UI.
     */
    @JvmField
    val lambda1: @Composable () -> Unit = {}

    @JvmField
    val lambda2: @Composable () -> Unit = {}

}
