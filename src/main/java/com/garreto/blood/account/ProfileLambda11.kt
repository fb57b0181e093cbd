/*
 * Wraps one of two callbacks in a single one-argument function object. classId says which captured
 * values are meaningful. When the callback fires with a String or a Uri, invoke passes the
 * captured values and that argument to the matching target.
 */
package com.garreto.blood.account

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.garreto.blood.community.BadgeState
import com.garreto.blood.community.CommunityMe
import kotlinx.coroutines.internal.ContextScope

/**
 * The primary constructor is private, so only the two typed constructors can set classId. That
 * keeps each classId paired with the capture types its invoke branch casts to.
 */
class ProfileLambda11 private constructor(
    val classId: Int,
    val arg0: Any?, // 0 -> Function1<String, Unit>, 1 -> ContextScope
    val arg1: Any?, // 0 -> CommunityMe, 1 -> Context
    val arg2: Any?, // 0 -> BadgeState, 1 -> MutableState
    val arg3: MutableState<Boolean>,
) : Function1<Any?, Any?> {

    constructor(
        onFmtChange: (String) -> Unit,
        me: CommunityMe,
        badgeState: BadgeState,
        copied: MutableState<Boolean>,
    ) : this(0, onFmtChange, me, badgeState, copied)

    /**
     * Variant 1 stores its arguments out of declaration order: lang goes to arg3, context to arg1
     * and fmt to arg2, which is the order the branch below reads them.
     */
    constructor(
        scope: ContextScope,
        lang: MutableState<Boolean>,
        context: Context,
        fmt: MutableState<String>,
    ) : this(1, scope, context, fmt, lang)

    override fun invoke(p1: Any?): Any {
        return when (classId) {
            // Variant 0 needs a String argument and variant 1 needs a Uri; any other value fails
            // the cast.
            0 -> ProfileKt.`$r8$lambda$d7xTJBuAd2zgH6s8qxcW_e8le_4`((arg0 as Function1<String, Unit>), (arg1 as CommunityMe), (arg2 as BadgeState), arg3, p1 as String)
            else -> MyDataDownloadKt.`$r8$lambda$TSsAXs_uOQmUnuMoZT_u67P2jHk`((arg0 as ContextScope), arg3, (arg1 as Context), (arg2 as MutableState<String>), p1 as Uri)
        }
    }
}
