/*
 * Holds eight composable lambdas, each built once when the object is first used and then kept in a
 * field, so callers can reuse the same instance rather than make a new lambda on every
 * composition. Each is cast to a plain function type, which is either a RowScope receiver plus
 * Composer and Int, or only Composer and Int. The last four draw a single Text whose string comes
 * from RxTplText.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts from composableLambdaInstance to function types are unchecked, so this silences that
 * warning for the whole object.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RxTemplatesKt` {

    /**
     * The RowScope-typed fields can only be called with a row scope in hand, so they fit
     * row-scoped content slots; the Function2 fields need none.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1572009694,
        false,
        `ComposableSingletons$RxTemplatesKt$1`
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        726220446,
        false,
        `ComposableSingletons$RxTemplatesKt$2`
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1030785709,
        false,
        `ComposableSingletons$RxTemplatesKt$3`
    ) as Function2<Composer, Int, Unit>

    internal var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -81389450,
        false,
        `ComposableSingletons$RxTemplatesKt$4`
    ) as Function2<Composer, Int, Unit>

    internal var lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        649204686,
        false,
        @Composable fun RowScope.() {
            Text(
                text = RxTplText.no()
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1440573115,
        false,
        @Composable fun RowScope.() {
            Text(
                text = RxTplText.replace()
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Shows the same RxTplText.no() text as lambda_5, but it is a separate instance created with
     * its own key.
     */
    internal var lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        553245889,
        false,
        @Composable fun RowScope.() {
            Text(
                text = RxTplText.no()
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Only this lambda sets a style, taking bodyLarge from the MaterialTheme in effect where it is
     * composed.
     */
    internal var lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -924220336,
        false,
        @Composable {
            Text(
                text = RxTplText.againAsk(),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    ) as Function2<Composer, Int, Unit>
}
