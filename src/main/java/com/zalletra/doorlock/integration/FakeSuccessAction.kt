/*
 * View handler that cancels the fragment's door opening, then has its view model fake a success.
 */
package com.zalletra.doorlock.integration

import android.view.View

class FakeSuccessAction(private val fragment: OpenDoorFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.cancelOpenDoor()
        fragment.viewModel.fakeSuccess()
    }
}
