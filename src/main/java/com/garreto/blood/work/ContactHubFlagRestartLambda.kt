/*
 * Captures the arguments for one of five restartable composables that each take two Boolean flags
 * and callbacks, so Compose can call them again during recomposition. Each public constructor maps
 * its own parameters onto the shared subject, extra and onChange slots and sets kind, or takes
 * kind from the caller. invoke then casts the slots back and passes them in the order each target
 * expects.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.calls.CallState
import com.garreto.blood.calls.callActivityRestart
import com.garreto.blood.pharmacy.FindRequest
import com.garreto.blood.pharmacy.medFindRestart
import com.garreto.blood.rx.pharmacyOrderDialogRestart
import com.garreto.blood.shop.counter.deskScreenRestart

/**
 * Recomposition restart for composables taking two flags and callbacks; [kind] selects the target.
 */
class ContactHubFlagRestartLambda private constructor(
    private val kind: Int,
    private val subject: Any?,
    private val first: Boolean,
    private val second: Boolean,
    private val extra: Any?,
    private val onChange: ((Any?) -> Unit)?,
    private val changed: Int,
) : (Composer, Int) -> Any? {

    /**
     * Sets kind to 1; the call state becomes the subject and onDismiss is stored in extra.
     */
    constructor(
        state: CallState?,
        first: Boolean,
        onChange: ((Any?) -> Unit)?,
        onDismiss: (() -> Unit)?,
        second: Boolean,
        changed: Int,
    ) : this(1, state, first, second, onDismiss, onChange, changed)

    /**
     * Sets kind to 2; the find request becomes the subject and onDismiss is stored in extra.
     */
    constructor(
        request: FindRequest?,
        first: Boolean,
        second: Boolean,
        onChange: ((Any?) -> Unit)?,
        onDismiss: (() -> Unit)?,
        changed: Int,
    ) : this(2, request, first, second, onDismiss, onChange, changed)

    /**
     * The caller passes kind, where 0 means extra is read as a Set<String>? and 3 means it is read
     * as a dismiss callback.
     */
    constructor(
        text: String?,
        first: Boolean,
        second: Boolean,
        extra: Any?,
        onChange: ((Any?) -> Unit)?,
        changed: Int,
        kind: Int,
    ) : this(kind, text, first, second, extra, onChange, changed)

    /**
     * Sets kind to 4; this target has no subject, so onConfirm takes the subject slot and
     * onDismiss goes in extra.
     */
    constructor(
        first: Boolean,
        second: Boolean,
        onChange: ((Any?) -> Unit)?,
        onConfirm: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
        changed: Int,
    ) : this(4, onConfirm, first, second, onDismiss, onChange, changed)

    /**
     * The order of the flags and callbacks changes from target to target, so the when passes the
     * stored fields in a different order for each; callActivityRestart, for instance, takes
     * onChange and the dismiss callback before second.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int): Any? =
        when (kind) {
            0 -> contactHubStringRowRestart(
                subject as String?, first, second, extra as Set<String>?, onChange, changed, composer, flags
            )
            1 -> callActivityRestart(
                subject as CallState?, first, onChange, extra as (() -> Unit)?, second, changed, composer, flags
            )
            2 -> medFindRestart(
                subject as FindRequest?, first, second, onChange, extra as (() -> Unit)?, changed, composer, flags
            )
            3 -> pharmacyOrderDialogRestart(
                subject as String?, first, second, extra as (() -> Unit)?, onChange, changed, composer, flags
            )
            else -> deskScreenRestart(
                first, second, onChange, subject as (() -> Unit)?, extra as (() -> Unit)?, changed, composer, flags
            )
        }
}
