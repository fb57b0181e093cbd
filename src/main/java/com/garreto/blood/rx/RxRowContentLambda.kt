/*
 * Stores the arguments of one of four composable row calls in shared untyped fields and replays
 * them when Compose invokes it with a Composer and flags. Each constructor fixes classId and
 * decides which value lands in subject and payload, and invoke casts them back for the matching
 * branch. The casts hold only because a constructor and its branch agree, so changing a
 * constructor's field mapping or a callee's signature needs the matching branch changed too.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.ambulance.AmbDriverReq
import com.garreto.blood.ambulance.AmbulanceCallsSectionKt
import com.garreto.blood.ambulance.MyAmbulancesKt
import com.garreto.blood.shop.sale.SaleRow
import com.garreto.blood.shop.sale.SalesListKt

// Dispatches to one of the captured composable row lambdas selected by classId;
// subject and payload hold different types depending on the constructor used
class RxRowContentLambda : Function2<Composer, Int, Any?> {
  /**
   * Set only by the constructors, to 0 through 3. invoke sends any value other than 0, 1 or 2 to
   * the sale row.
   */
  val classId: Int
  /**
   * Holds a TplState for id 0, an AmbDriverReq for 1, a Modifier for 2 and a SaleRow for 3.
   */
  val subject: Any
  val firstFlag: Boolean
  /**
   * Holds the String text for ids 0 to 2, but the secondary click lambda for id 3.
   */
  val payload: Any
  val secondFlag: Boolean
  val thirdFlag: Boolean
  val action: () -> Unit
  /**
   * Passed through unchanged to the callee, next to the flags given to invoke.
   */
  val changed: Int

  constructor(
    state: TplState,
    firstFlag: Boolean,
    text: String,
    secondFlag: Boolean,
    thirdFlag: Boolean,
    action: () -> Unit,
    changed: Int
  ) {
    this.classId = 0
    this.subject = state
    this.firstFlag = firstFlag
    this.payload = text
    this.secondFlag = secondFlag
    this.thirdFlag = thirdFlag
    this.action = action
    this.changed = changed
  }

  /**
   * Takes the text before the first flag, unlike the TplState constructor, but both still store it
   * in payload and firstFlag.
   */
  constructor(
    req: AmbDriverReq,
    text: String,
    firstFlag: Boolean,
    secondFlag: Boolean,
    thirdFlag: Boolean,
    action: () -> Unit,
    changed: Int
  ) {
    this.classId = 1
    this.subject = req
    this.payload = text
    this.firstFlag = firstFlag
    this.secondFlag = secondFlag
    this.thirdFlag = thirdFlag
    this.action = action
    this.changed = changed
  }

  /**
   * The Modifier is kept in subject, so for this id subject holds layout rather than row data.
   */
  constructor(
    text: String,
    firstFlag: Boolean,
    secondFlag: Boolean,
    thirdFlag: Boolean,
    modifier: Modifier,
    action: () -> Unit,
    changed: Int
  ) {
    this.classId = 2
    this.payload = text
    this.firstFlag = firstFlag
    this.secondFlag = secondFlag
    this.thirdFlag = thirdFlag
    this.subject = modifier
    this.action = action
    this.changed = changed
  }

  /**
   * secondaryAction goes into payload and is cast back to () -> Unit in the last branch.
   */
  constructor(
    row: SaleRow,
    firstFlag: Boolean,
    secondFlag: Boolean,
    thirdFlag: Boolean,
    action: () -> Unit,
    secondaryAction: () -> Unit,
    changed: Int
  ) {
    this.classId = 3
    this.subject = row
    this.firstFlag = firstFlag
    this.secondFlag = secondFlag
    this.thirdFlag = thirdFlag
    this.action = action
    this.payload = secondaryAction
    this.changed = changed
  }

  override fun invoke(composer: Composer, flags: Int): Any? {
    when (this.classId) {
      0 ->
        return RxTemplatesKt.tplStateRowContent(
          this.subject as TplState,
          this.firstFlag,
          this.payload as String,
          this.secondFlag,
          this.thirdFlag,
          this.action,
          this.changed,
          composer,
          flags
        )
      1 ->
        return AmbulanceCallsSectionKt.driverReqContent(
          this.subject as AmbDriverReq,
          this.payload as String,
          this.firstFlag,
          this.secondFlag,
          this.thirdFlag,
          this.action,
          this.changed,
          composer,
          flags
        )
      // Arguments are put back in the callee's order: the text, the three flags, then the
      // Modifier.
      2 ->
        return MyAmbulancesKt.ambulanceRowContent(
          this.payload as String,
          this.firstFlag,
          this.secondFlag,
          this.thirdFlag,
          this.subject as Modifier,
          this.action,
          this.changed,
          composer,
          flags
        )
      else ->
        return SalesListKt.saleRowContent(
          this.subject as SaleRow,
          this.firstFlag,
          this.secondFlag,
          this.thirdFlag,
          this.action,
          this.payload as () -> Unit,
          this.changed,
          composer,
          flags
        )
    }
  }
}
