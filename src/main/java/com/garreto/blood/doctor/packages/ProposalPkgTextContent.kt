package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Content of a proposal package box: the package text in the body style.
 */
internal class ProposalPkgTextContent(val pkg: ProposalPkg) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // The group is skipped only when the change bits report no change and the composer allows
        // skipping.
        if ((changed and 17) == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        Text(
            text = PkgText.propPkg(pkg.left),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
