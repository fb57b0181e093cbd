/*
 * Bundles the arguments of one of three restartable composables into a single callable that
 * Compose can re-run with a fresh composer and flags. Both public constructors feed one private
 * layout of generic slots, and invoke casts those slots back to the chosen target's parameter
 * types. The slots are shared between targets: detail carries either the selected string set or a
 * Profile, and extra carries either a change callback or an Int. Kinds 0 and 1 use the business
 * layout, and any other kind goes to homeBookPatientRestart.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.HomePro
import com.garreto.blood.doctor.homeBookPatientRestart

/**
 * Recomposition restart for a composable that takes a business or a home profile; [kind] selects the target.
 */
class ContactHubBizRestartLambda private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val text: String?,
    private val detail: Any?,
    private val onPick: ((Any?) -> Unit)?,
    private val onDismiss: (() -> Unit)?,
    private val extra: Any?,
    private val number: Long,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Any? {

    /**
     * Fixes kind at 2, so invoke takes the home branch; the Profile is stored in detail and the
     * Int in extra.
     */
    constructor(
        pro: HomePro?,
        profile: Profile?,
        onDismiss: (() -> Unit)?,
        onPick: ((Any?) -> Unit)?,
        number: Long,
        text: String?,
        extra: Int?,
        changed: Int,
        defaults: Int,
    ) : this(2, pro, text, profile, onPick, onDismiss, extra, number, changed, defaults)

    /**
     * The caller passes kind, where 0 selects the content restart and 1 the row restart; onChange
     * is stored in the extra slot.
     */
    constructor(
        biz: MyBiz?,
        text: String?,
        selected: Set<String>?,
        onPick: ((Any?) -> Unit)?,
        onDismiss: (() -> Unit)?,
        onChange: ((Any?) -> Unit)?,
        number: Long,
        changed: Int,
        defaults: Int,
        kind: Int,
    ) : this(kind, biz, text, selected, onPick, onDismiss, onChange, number, changed, defaults)

    /**
     * The casts are unchecked and depend on the constructor having filled owner, detail and extra
     * with the types that this kind reads back; for example, an instance built with kind 2 holds a
     * Profile? in detail and an Int? in extra.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int): Any? =
        when (kind) {
            0 -> contactHubBizContentRestart(
                owner as MyBiz?, text, detail as Set<String>?, onPick, onDismiss,
                extra as ((Any?) -> Unit)?, number, changed, defaults, composer, flags
            )
            1 -> contactHubBizRowRestart(
                owner as MyBiz?, text, detail as Set<String>?, onPick, onDismiss,
                extra as ((Any?) -> Unit)?, number, changed, defaults, composer, flags
            )
            else -> homeBookPatientRestart(
                owner as HomePro?, detail as Profile?, onDismiss, onPick,
                number, text, extra as Int?, changed, defaults, composer, flags
            )
        }
}
