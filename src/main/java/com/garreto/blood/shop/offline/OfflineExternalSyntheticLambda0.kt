/*
 * Lets one Function1 object stand in for several one-argument calls: classId, fixed at
 * construction, picks which Offline or OfflineEngine function gets the argument, cast to the type
 * that branch expects.
 */
package com.garreto.blood.shop.offline

import org.json.JSONArray

// Dispatches to one of several lambda bodies chosen by classId
class OfflineExternalSyntheticLambda0(
    val classId: Int,
) : Function1<Any?, Any?> {
  /**
   * A null argument, or one of the wrong type for the chosen branch, makes the cast throw.
   */
  override operator fun invoke(p1: Any?) : Any? {
    // Any classId outside 0 to 6, negatives included, takes the else branch, so classId 9 calls
    // the OffPurchaseLine function.
    return when (classId) {
      0 ->Offline.lambda_gwSmVuBmq3uNSftsyWkkeIeEv0c(p1 as JSONArray)
      1 ->lambda_Q45wnFvFkPGh9nQmMma0qMLguFk(p1 as String)
      2 ->lambda_Oj7JRLb8Fp39O_3iW1MLhfYzqDg(p1 as Boolean)
      3 ->OfflineEngine.lambda_sUcolYC1hmOAtqCBnfRfxRBmn6w(p1 as OffAppt)
      4 ->OfflineEngine.lambda_BGt6AV0_uWI8Zj7juw23Nn_k7nI(p1 as OffAppt)
      5 ->OfflineEngine.lambda__eOBGL5evCzDiL9MqPdoyddVVn0(p1 as OffAppt)
      6 ->OfflineEngine.lambda_BNgmf7DcUAT2rpYB5JQ6e9icybI(p1 as Double)
      else ->OfflineEngine.lambda_4kJweJIbjtOCQlW4Q8s1B2VcXJc(p1 as OffPurchaseLine)
    }
  }
}
