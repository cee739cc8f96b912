/*
 * Walks a group app through choosing a member hotel. PIN 2468 opens the member chooser, and after
 * a country and then a hotel are picked, the app syncs to the member's id 103. That member's home
 * offers Change hotel, which leads back to the chooser under the group's id 102. Midway the
 * chooser is recreated to check that its list is rebuilt, and its picture is saved under
 * target/screens, which NATIVE graphics mode lets show the screen.
 */
package com.zalletra.changelocation

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.zalletra.Pin
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.savePicture
import com.zalletra.common.Registry
import com.zalletra.features.clickable
import com.zalletra.features.shownTexts
import com.zalletra.home.HomeActivity
import com.zalletra.services.EntityRepository
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupMemberTest {

    /** A group app (PIN 2468) asks for a member by country; the chosen hotel syncs and its home can go back to the choice. */
    @Test
    fun aChosenMemberIsSyncedAndItsHomeCanChangeIt() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The PIN dialog is filled in by hand and submitted right away, with no looper run in
        // between.
        Pin.showPinDialog(home)
        val pin = ShadowDialog.getLatestDialog() as AlertDialog
        pin.allViews().filterIsInstance<EditText>().first().setText("2468")
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val first = run.until(ChooseGroupMemberActivity::class.java, 60)
        run.until { "Portugal" in shownTexts(first) }
        // Turning the device rebuilds the screen, its list of locations included.
        run.controllers.last().recreate()
        // recreate makes a new activity, so it is read again from the controller; first still
        // refers to the old one.
        val chooser = run.controllers.last().get() as ChooseGroupMemberActivity
        run.until { "Portugal" in shownTexts(chooser) }
        savePicture(chooser, "screens")
        clickable(chooser, "Portugal")!!.performClick()
        run.until { shownTexts(chooser).containsAll(listOf("Hotel Douro", "Hotel Baixa")) }
        clickable(chooser, "Hotel Douro")!!.performClick()

        // Both must hold: the id shows the member's sync happened, and the type shows its home is
        // the current screen.
        val memberHome = run.until(60) { Registry.appId == 103 && it is HomeActivity } as HomeActivity
        assertFalse(EntityRepository.getEntity()!!.isGroup)
        run.until { "Change hotel" in shownTexts(memberHome) }
        clickable(memberHome, "Change hotel")!!.performClick()
        // The PIN dialog may still be the latest one, so the wait goes on until a different dialog
        // is showing.
        run.until { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() !== pin }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A new chooser instance under id 102 shows that the app went back to the group's choice.
        run.until(60) { Registry.appId == 102 && it is ChooseGroupMemberActivity && it !== chooser }
    }
}
