/*
 * Offers four payment methods as HomeChoice items, each marked selected when method holds that
 * method's id.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.Pair

@Composable
internal fun HomeDoneScreenMethods(method: MutableState<String>) {
    run {
        for (pair in listOf(
            Pair("cash", HomeBookText.cash()),
            Pair("bkash", HomeBookText.bkash()),
            Pair("nagad", HomeBookText.nagad()),
            Pair("rocket", HomeBookText.rocket()),
        )) {
            val (id, label) = pair
            // Tapping a choice writes its id into method, which moves the selection to that
            // choice.
            HomeChoice(label, method.value == id, { method.value = id }, "home_method_$id")
        }
    }
}
