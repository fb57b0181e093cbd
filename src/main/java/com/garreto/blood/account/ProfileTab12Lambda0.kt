/*
 * Packs two no-argument callbacks into one class, each capturing a coroutine scope, two states and
 * two more values. classId decides how arg2 and arg3 are cast and which target gets the captures.
 */
package com.garreto.blood.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import kotlinx.coroutines.CoroutineScope

/**
 * The primary constructor is private, so only the typed constructors below set classId and its
 * matching argument layout.
 */
class ProfileTab12Lambda0 private constructor(
    val classId: Int,
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val arg2: Any?, // 0 -> Function1<*, Unit>, 1 -> Context
    val arg3: Any?, // 0 -> Profile, 1 -> Function0<Unit>
    val state1: MutableState<*>,
) : Function0<Any?> {

    constructor(
        scope: CoroutineScope,
        state: MutableState<Long?>,
        onProfileChanged: (Profile) -> Unit,
        profile: Profile,
        state1: MutableState<String?>,
    ) : this(0, scope, state, onProfileChanged, profile, state1)

    /**
     * Variant 1 stores errorMsg as state, done as state1, context in arg2 and onLogoutEverywhere
     * in arg3. The branch below passes them to the target in that order.
     */
    constructor(
        scope: CoroutineScope,
        errorMsg: MutableState<String?>,
        done: MutableState<Boolean>,
        context: Context,
        onLogoutEverywhere: Function0<Any?>,
    ) : this(1, scope, errorMsg, context, onLogoutEverywhere, done)

    override fun invoke(): Any {
        return when (classId) {
            // Variant 0 needs a Profile in arg3 and variant 1 needs a Function0; the casts throw
            // otherwise.
            0 -> `ProfileKt$ProfileTab$12`.`$r8$lambda$qP42BW_DbivE2khR_NVTEyNqO78`(scope, state, (arg2 as Function1<*, *>), (arg3 as Profile), state1)
            else -> `AccountSafetyKt$LogoutAllDialog$3`.`$r8$lambda$nJqNysZl5pFZlW75jUmMWeIld7E`(scope, state, state1, (arg2 as Context), (arg3 as Function0<*>))
        }
    }
}
