package com.garreto.blood.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click handler that opens the accepted consent text for viewing. */
internal fun viewConsentAction(scope: CoroutineScope): () -> Unit = {
    scope.launch { askToViewConsent() }
}
