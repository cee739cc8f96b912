package com.zalletra.app

import android.app.AlertDialog
import android.os.Bundle

import com.renleren.common.CFActivity
import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.Pin
import com.zalletra.showLogAndTrace
import com.zalletra.common.activities.ScannerViewActivity
import com.zalletra.common.objects.AppStorage
import com.zalletra.deeplink.DeeplinkHelper
import com.zalletra.forms.FormFieldType
import com.zalletra.guestassistant.deeplink.ApiDeeplink

import kotlin.system.exitProcess

import org.json.JSONObject
import org.koin.standalone.KoinComponent

class DeeplinkHandler :  CFActivity(), KoinComponent {
    companion object {
        /**
         * Holds the last non-blank link from the intent; it is set before any validation, so it
         * stays set even when the link is rejected.
         */
        var loadFromDeeplink: String? = null
        val TAG = ScannerViewActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtaining Deeplink link from the intent data
        val deepLink = intent.data?.let { data ->
            data.toString()?.trim()?.takeIf { it.isNotEmpty() }
        }

        deepLink?.let { link ->
            // Setting to global variable
            loadFromDeeplink = link
            Log.d(TAG, "deepLink=$link")

            // Every failure path below finishes the activity and exits the process with status 1.
            val isLinkSettingValid = DeeplinkHelper.isLinkSettingValid()
            if (!isLinkSettingValid) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Error")
                builder.setMessage("Wrong setting for restaurant_deeplink. Make sure the format is correct for restaurant_deeplink.")
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                builder.setPositiveButton("Ok") { dialog, which ->
                    finish()
                    exitProcess(1)
                }
                builder.create().apply {
                    setCancelable(false)
                    show()
                }
                return
            }

            // Look for the code on deep link and check if the scheme is valid
            val code = if (DeeplinkHelper.isLinkValid(link)) DeeplinkHelper.getCodeFromLink(link) else null
            Log.d(TAG, "code=$code")

            // If the code is null, no code found
            if (code == null) {
                Log.d(TAG, "Code not found")
                finish()
                exitProcess(1)
            }

            ApiDeeplink().getInfoFromCode(code).subscribe( { response ->
                try {
                    // Missing ids fall back to 0; a group applicationId of 0 is treated below as
                    // "no group".
                    val memberApplicationId = response.tenant.entity.applicationId ?: 0
                    val memberEntityId = response.tenant.entity.id ?: 0
                    //I also need to know if it is a "single" or a group member, to know which is the group applicationId
                    var groupApplicationId = 0
                    // For a standalone restaurant the chain or its entity may be absent; any
                    // exception here leaves groupApplicationId at 0.
                    try {
                        groupApplicationId = response.tenant.chain.entity?.applicationId ?: 0
                    } catch (e: Exception) {
                        //Means it is a single restaurant without a group
                    }
                    // The payload must be JSON with a "table" key; otherwise JSONObject throws and
                    // the outer catch exits the process.
                    val tableNumber = JSONObject(response.payload).get("table").toString()
                    val store = AppStorage.getInstance(CFApp.getStoredContext())

                    store.load()

                    Log.d(TAG, "memberApplicationId=$memberApplicationId")
                    Log.d(TAG, "memberEntityId=$memberEntityId")
                    Log.d(TAG, "groupApplicationId=$groupApplicationId")
                    Log.d(TAG, "tableNumber=$tableNumber")

                    //Saving table number
                    val tableNumberFormField = FormFieldType.TABLE_NUMBER::class.java.simpleName
                    store.set(tableNumberFormField, tableNumber, memberEntityId)

                    //Figure out if it is a group member or a individual member
                    if(groupApplicationId > 0){ //If it is a group member (chained)
                        Log.d(TAG, "It is a group member")
                        Log.d(TAG, "changeEntityWithAppId(${groupApplicationId},this)")
                        // The app switches to the group's application, so the chosen member's
                        // applicationId is kept under "deeplinkChosenEntity".
                        store["deeplinkChosenEntity"] = memberApplicationId //Saves the member applicationId
                        store.save()
                        Pin.changeEntityWithAppId(groupApplicationId, this)
                    } else { //If it is an individual member
                        store.save()
                        Log.d(TAG, "It is a individual member")
                        Log.d(TAG, "changeEntityWithAppId(${memberApplicationId},this)")
                        Pin.changeEntityWithAppId(memberApplicationId, this)
                    }
                } catch (e: Exception) {
                    showLogAndTrace(TAG,e)
                    finish()
                    exitProcess(1)
                }
            }, { error ->
                showLogAndTrace(TAG,error)
                finish()
                exitProcess(1)
            })
        }
    }
}
