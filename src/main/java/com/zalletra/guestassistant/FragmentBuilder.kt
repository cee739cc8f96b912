package com.zalletra.guestassistant

import androidx.fragment.app.Fragment

/**
 * One page of [TitlePagerAdapter]: its title and how to build its fragment.
 */
class FragmentBuilder(val title: String, val builder: () -> Fragment)
