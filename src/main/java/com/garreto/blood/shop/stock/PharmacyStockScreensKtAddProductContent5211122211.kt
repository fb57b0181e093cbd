/*
 * Runs one quick add of a found drug as a resumable step machine. The typed invoke builds a fresh
 * copy through create and starts invokeSuspend with a success result. On first entry it puts the
 * drug name into the busy state and clears the error, then calls the quick-add function. If that
 * call suspends, the same object is later resumed with label 1 and only reads the outcome. On
 * success the drug's key joins the added set, a short toast is shown and onAdded runs; on a kept
 * failure the error text goes into err, and in both cases busy is cleared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.FindDrug
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class PharmacyStockScreensKtAddProductContent5211122211(
    @JvmField internal val `$d`: FindDrug,
    @JvmField internal val `$busy`: MutableState<String?>,
    @JvmField internal val `$err`: MutableState<String?>,
    @JvmField internal val `$quickAdd`: Function2<FindDrug, Continuation<Unit>, Any?>,
    @JvmField internal val `$context`: Context,
    @JvmField internal val `$onAdded`: Function0<Unit>,
    @JvmField internal val `$added`: MutableState<Set<String>>,
    continuation: Continuation<*>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Holds the scope value handed to create.
     */
    private var `L$0`: Any? = null

    /**
     * 0 means the quick add has not been started and 1 means it has, so invokeSuspend can tell a
     * first entry from a resume.
     */
    @JvmField
    internal var label: Int = 0

    /**
     * Untyped entry point that casts to a scope and a continuation, so arguments of other types
     * fail with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return invoke(p1 as CoroutineScope, p2 as Continuation<*>)
    }

    /**
     * Returns COROUTINE_SUSPENDED while the quick add is pending, otherwise Unit once the states
     * are updated.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                // A failure passed into the first entry is rethrown before any state is touched.
                result.getOrThrow()
                // Busy takes the drug name and any earlier error is cleared, so the screen shows
                // this add as running.
                PharmacyStockScreensKt.`AddProductContent$lambda$293`(`$busy`, `$d`.name)
                PharmacyStockScreensKt.`AddProductContent$lambda$305`(`$err`, null)
            }
            // On resume the setup is skipped, so busy and err are not reset a second time.
            1 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Run the quick add; a cancellation other than a timeout is passed on, any other error is kept
        val outcome: Result<Unit> = try {
            if (label == 0) {
                // Label moves to 1 before the call so that a resume takes the else branch and
                // reads the result instead of calling quick add again.
                label = 1
                if (`$quickAdd`.invoke(`$d`, this) === singletons) {
                    return singletons
                }
            } else {
                // A failure delivered on resume is rethrown here so the catch below handles it
                // like a direct throw.
                result.getOrThrow()
            }
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        // Builds a new set from the current set plus the key rather than changing it in place, so
        // adding the same name twice leaves it unchanged.
        if (outcome.isSuccess) {
            PharmacyStockScreensKt.`AddProductContent$lambda$296`(
                `$added`,
                PharmacyStockScreensKt.`AddProductContent$lambda$295`(`$added`) + ShopStock.key(`$d`.name)
            )
            // tr receives two variants of the message, each built from the drug name followed by a
            // dash.
            Toast.makeText(
                `$context`,
                tr(
                    `$d`.name + " \u2014 added",
                    `$d`.name + " \u2014 \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
                ),
                Toast.LENGTH_SHORT
            ).show()
            // Runs only on success, after the added set and the toast are updated.
            `$onAdded`.invoke()
        }
        val e = outcome.exceptionOrNull()
        if (e != null) {
            // userText turns the exception into the message stored in err.
            PharmacyStockScreensKt.`AddProductContent$lambda$305`(`$err`, e.userText())
        }
        // Runs after both success and a kept failure, which ends the busy display.
        PharmacyStockScreensKt.`AddProductContent$lambda$293`(`$busy`, null)
        return Unit
    }

    fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        // create returns a new instance whose label is 0, so each launch starts at the setup
        // branch.
        return (create(scope, continuation) as PharmacyStockScreensKtAddProductContent5211122211)
            .invokeSuspend(Result.success<Any?>(Unit))
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val created = PharmacyStockScreensKtAddProductContent5211122211(
            `$d`, `$busy`, `$err`, `$quickAdd`, `$context`, `$onAdded`, `$added`, completion
        )
        // The copy keeps every captured value and also stores the scope it was given.
        created.`L$0` = value
        return created
    }
}
