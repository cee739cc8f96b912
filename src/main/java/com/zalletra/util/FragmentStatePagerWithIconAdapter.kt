/*
 * Abstract base that adds nothing to ResizableFragmentPagerAdapter and only passes the fragment
 * manager through.
 */
package com.zalletra.util

import androidx.fragment.app.FragmentManager
import com.zalletra.entity.ResizableFragmentPagerAdapter

abstract class FragmentStatePagerWithIconAdapter(fm: FragmentManager) : ResizableFragmentPagerAdapter(fm)
