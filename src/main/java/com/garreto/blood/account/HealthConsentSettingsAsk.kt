package com.garreto.blood.account

/** Shows the consent text in view mode. */
internal suspend fun askToViewConsent() {
    HealthConsent.ask("view")
}
