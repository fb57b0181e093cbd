package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.ambulance.myAmbulancesRestart
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBiz

/** Shared recompose callback: class 0 restarts the blood bank page part, any other class the ambulances part. */
class BloodBankPageLambda10(
  val profile: Profile,
  val biz: MyBiz,
  val action: () -> Unit,
  val onValue: (String) -> Unit,
  val changed: Int,
  val classId: Int,
) : (Any?, Any?) -> Any? {
  /**
   * arg1 must be the Composer and arg2 an Int; any other types throw ClassCastException before
   * either restart runs.
   */
  override fun invoke(arg1: Any?, arg2: Any?): Any? =
    when (classId) {
      0 -> bloodBankPageRestart(profile, biz, action, onValue, changed, arg1 as Composer, arg2 as Int)
  else -> myAmbulancesRestart(profile, biz, action, onValue, changed, arg1 as Composer, arg2 as Int)
    }

}
