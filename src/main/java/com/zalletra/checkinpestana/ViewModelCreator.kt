/*
 * Builds a new CheckinNoniusDialogFragmentViewModel from the fragment's configs each time it is
 * invoked.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.CheckinNoniusDialogFragmentViewModel

class ViewModelCreator(private val fragment: CheckinPestanaDialogFragment) : () -> CheckinNoniusDialogFragmentViewModel {
    override fun invoke(): CheckinNoniusDialogFragmentViewModel {
        return CheckinNoniusDialogFragmentViewModel(fragment.configs)
    }
}
