/*
 * Renders one CarNewsRow per car, flagging the last one, and routes each row's save error into
 * saveErr.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CarList(cars: List<NewsCar>, saveErr: MutableState<String?>) {
    cars.forEachIndexed { i, car ->
        CarNewsRow(car, i == cars.lastIndex, { saveErr.value = it })
    }
}
