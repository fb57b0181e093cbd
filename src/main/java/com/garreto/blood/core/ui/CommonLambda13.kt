/*
 * One single-argument lambda class shared by five bodies. classId picks the body, target is cast
 * to the type that body expects and the argument to its scope or value type, and whatever the body
 * returns is returned.
 */
package com.garreto.blood.core.ui

import android.view.Window

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntSize

import kotlin.jvm.functions.Function1

// Shared lambda class; classId selects which body runs.
class CommonLambda13(val target: Any?, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any?{
        // A target or argument of the wrong type for the chosen id throws ClassCastException,
        // while case 3 passes target uncast.
        return when(classId){
            0 -> CommonKt.`$r8$lambda$wzulvewkxgfAn5AxU5xUGNih38k`(target as Placeable, p1 as Placeable.PlacementScope)
            1 -> `CommonKt$EdgeToEdgeDialog$1`.`$r8$lambda$TyfbLOad2l8qYZ9LZOxAML6Mg1Y`(target as Window, p1 as DisposableEffectScope)
            2 -> AdaptiveKt.`$r8$lambda$KAm5IRwa77fCmnwufKvl5NPwaAw`(target as DetailPaneHost, p1 as DisposableEffectScope)
            3 -> DetailPaneHost.`$r8$lambda$TBp6sSplSWDSaZaXUSqzSTPzHOQ`(target, p1 as DetailPaneHost.Entry)
            else -> PillTabsKt.`$r8$lambda$5kQ83YHB6dJnNRuMC4rX8I7QgYE`(target as MutableIntState, p1 as IntSize)
        }
    }
}
