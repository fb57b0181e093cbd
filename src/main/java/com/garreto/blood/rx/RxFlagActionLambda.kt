package com.garreto.blood.rx

// Dispatches to one of the captured (flag, action) lambdas selected by classId
class RxFlagActionLambda(
  val flag: Boolean,
  val action: () -> Unit,
  val classId: Int
) : Function0<Any?> {
  override fun invoke(): Any? {
    // Only classId 0 uses the template handler; any other value goes to the pharmacy order dialog
    // handler.
    when (this.classId) {
      0 ->
        return RxTemplatesKt.onFlaggedAction(
          this.flag,
          this.action
        )
      else ->
        return PharmacyOrderDialogsKt.onFlaggedAction(
          this.flag,
          this.action
        )
    }
  }
}
