/*
 * Wraps one MutableState and a selector into a no-argument function, so a single class stands in
 * for eighteen state callbacks. Each invoke hands the same state object to the callback that
 * classId names and returns that callback's result.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState

/* Runs one of several state callbacks, chosen by classId. */
class CardsStateLambda(val classId: Int, val state: MutableState<*>) : Function0<Any?> {
    /**
     * Ids 4, 6, 9, 10, 15, 16 and the default expect String state, and the rest expect Boolean.
     * These generic casts check only MutableState itself, so a wrong value type is not caught at
     * the cast.
     */
    override fun invoke(): Any? = when(classId) {
      0 -> cardsFirstStateCallback(state as MutableState<Boolean>)
      1 -> addHospitalDialogStateCallback(state as MutableState<Boolean>)
      2 -> hospitalPickerDialogFirstStateCallback(state as MutableState<Boolean>)
      3 -> hospitalPickerDialogSecondStateCallback(state as MutableState<Boolean>)
      4 -> directoryCardFirstStateCallback(state as MutableState<String>)
      5 -> directoryCardSecondStateCallback(state as MutableState<Boolean>)
      6 -> cardDialogFirstStateCallback(state as MutableState<String>)
      7 -> cardDialogSecondStateCallback(state as MutableState<Boolean>)
      8 -> adaptiveStateCallback(state as MutableState<Boolean>)
      9 -> areaPickerFirstStateCallback(state as MutableState<String>)
      10 -> areaPickerSecondStateCallback(state as MutableState<String>)
      11 -> areaPickerThirdStateCallback(state as MutableState<Boolean>)
      12 -> areaPickerFourthStateCallback(state as MutableState<Boolean>)
      13 -> areaPickerFifthStateCallback(state as MutableState<Boolean>)
      14 -> areaPickerSixthStateCallback(state as MutableState<Boolean>)
      15 -> areaPickerSeventhStateCallback(state as MutableState<String>)
      16 -> areaPickerEighthStateCallback(state as MutableState<String>)
      else -> {
        // Every id outside 0 to 16, negative ones included, lands here.
        cardsSecondStateCallback(state as MutableState<String>)
      }
    }
}
