/*
 * Supplies common toolbar buttons, each built lazily on first access and then reused. Back and
 * close cast their argument to Activity and call onBackPressed or finish, while settings and
 * profile navigate by route instead of an action.
 */
package com.zalletra

import android.app.Activity
import com.zalletra.app.BasicRouting
import com.zalletra.common.R

class StandardButtons : IStandardButtons {
    override val backButton: UIButton by lazy { UIButton(R.drawable.ic_back, "Back", action = { (it as Activity).onBackPressed() }) }
    override val closeButton: UIButton by lazy { UIButton(R.drawable.ic_close, "Close", action = { (it as Activity).finish() }) }
    override val closeButtonNoAction: UIButton by lazy { UIButton(R.drawable.ic_close, "Close", action = {  }) }
    override val settingsButton: UIButton by  lazy { UIButton(R.drawable.icon_settings_compact, "Label_wdaa_settings", route = BasicRouting.Settings) }
    override val profileButton: UIButton by lazy { UIButton(R.drawable.ic_user, "Label_wdaa_user_profile", route = BasicRouting.UserProfile) }
}
