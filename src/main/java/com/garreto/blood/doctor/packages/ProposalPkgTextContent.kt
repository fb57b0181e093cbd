package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Content of a proposal package box: the package text in the body style.
 */
internal class ProposalPkgTextContent(val pkg: ProposalPkg) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = PkgText.propPkg(pkg.left),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
