package com.garreto.blood.work

/**
 * Only items has no default. An empty failed list means every part loaded, and taskCount is stored
 * apart from tasks.
 */
data class WorkToday(
    val items: List<WorkBiz>,
    val live: Boolean = true,
    val tasks: List<WorkTask> = emptyList(),
    val taskCount: Int = 0,
    val roles: List<String> = emptyList(),
    /** Parts of the page that could not be loaded. */
    val failed: List<String> = emptyList(),
)
