/*
 * Boxes a possibly null membership status bar in a non-null data object that compares by value.
 */
package com.zalletra.membership

import com.zalletra.home.v2.NewHomeMenuSection

data class MembershipStatusBarWrapper(val value: NewHomeMenuSection.MembershipStatusBar?)
