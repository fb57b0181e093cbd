package com.garreto.blood.work

import com.garreto.blood.ambulance.AmbPapers

/**
 * The notes panel for one business: a load failure, an error, paper notes, the
 * ambulance paper headline, a missing photo, setup steps left, and approval.
 */
internal data class BizNotesModel(
    val failed: Boolean, val error: String?,
    val docs: List<DocNote>, val paper: String?,
    val photo: Boolean, val setup: List<WorkSetup>,
    val approved: Boolean,
) {
    /**
     * approved is left out, so the approval state alone never makes the panel count as having
     * notes.
     */
    val any get() = failed || error != null || docs.isNotEmpty() || paper != null || photo || setup.isNotEmpty()

    companion object {
        fun of(biz: MyBiz, admin: WorkSummary, rows: List<WorkBiz>,
               setupComplete: Boolean, failed: Boolean, error: String?): BizNotesModel {
            val block = WorkBlock(biz.role, rows)
            // docs, papers, photo and setup are only reported when the flag is set
            val docs = if (setupComplete) BizNotesLinks.docs(biz, admin) else emptyList()
            // Papers due from all rows are merged into one headline.
            val paper = if (setupComplete && biz.role == "ambulance")
                AmbPapers.headLine(rows.flatMap { it.papersDue }) else null
            val photo = setupComplete && biz.homeCare && HomeCareNow.noPhoto()
            val setup = if (setupComplete) block.setupLeft() else emptyList()
            // Unlike the notes above, approval is worked out whether or not setupComplete is set.
            val approved = !block.pending
            return BizNotesModel(failed, error, docs, paper, photo, setup, approved)
        }
    }
}
