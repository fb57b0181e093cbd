/*
 * Wraps a TplState in a no-argument callback whose invoke hands it to one of six template actions
 * picked by classId.
 */
package com.garreto.blood.rx

// Dispatches to one of the captured TplState lambdas selected by classId
class TplStateLambda(
  val state: TplState,
  val classId: Int
) : Function0<Any?> {
  override fun invoke(): Any? {
    // Ids 0 to 4 map to fixed actions, and 5 or any other id calls closeTpl.
    when (this.classId) {
      0 ->
        return RxTemplatesKt.openTpl(
          this.state
        )
      1 ->
        return TplPickRowLambda.pickTpl(
          this.state
        )
      2 ->
        return TplSheetsLambda.dismissSheet(
          this.state
        )
      3 ->
        return RxTemplatesKt.editTpl(
          this.state
        )
      4 ->
        return RxTemplatesKt.deleteTpl(
          this.state
        )
      else ->
        return RxTemplatesKt.closeTpl(
          this.state
        )
    }
  }
}
