package com.garreto.blood.listings

import androidx.compose.runtime.Composable

import com.garreto.blood.account.CareMode
import com.garreto.blood.account.LoginGate

/** Whether ratings are switched on for the current user. */
public object RateGate {
  /** Plain answer, for use outside Compose. */
  public fun on(kind: String): Boolean =
    !LoginGate.isGuest() && CareMode.asUid.value == null && RatingsApi.on(kind)

  /** Compose-side answer: switched on for kind, signed in, and not acting for someone else. */
  @Composable
  public fun rememberOn(kind: String): Boolean =
    RatingsApi.rememberOn(kind) && LoginGate.uid.value != null && CareMode.asUid.value == null
}
