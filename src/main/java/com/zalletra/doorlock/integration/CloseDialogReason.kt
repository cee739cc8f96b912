package com.zalletra.doorlock.integration

/**
 * Why the app (not the user) closes the open-door dialog: the door was opened, or opening failed.
 */
enum class CloseDialogReason {
    AppSuccess,
    AppFail
}
