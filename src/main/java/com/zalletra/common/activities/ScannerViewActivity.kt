/*
 * Hosts a full-screen camera barcode scanner and returns what it reads to the activity that
 * started it. onCreate builds the scanner view, registers this activity as its result handler and
 * starts the camera, and the scanner then calls handleResult with each decoded code. A successful
 * read stops the camera, vibrates and finishes with QR_CODE_RESULT_CODE, carrying the text and the
 * caller name that came in under QR_CODE_CORRESPONDENT_FIELD. Pausing or pressing back finishes
 * with RESULT_OK and a blank QR_CODE extra instead, so callers tell a cancel from a scan by the
 * result code.
 */
package com.zalletra.common.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.Toast
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zalletra.common.keys.StatisticConstants_ext
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.io.PrintWriter
import java.io.StringWriter

class ScannerViewActivity() : Activity(), ZXingScannerView.ResultHandler {
    private lateinit var actvitiyContext: Context
    private lateinit var vibrator: Vibrator
    private var mScannerView: ZXingScannerView? = null
    private var callerName: String? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        actvitiyContext = applicationContext
        vibrator = actvitiyContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Null when the starting intent lacks this extra; the value is only echoed back in a
        // successful scan result.
        callerName = intent.getStringExtra(StatisticConstants_ext.QR_CODE_CORRESPONDENT_FIELD)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()

    }

    /**
     * Vibrates for 200 ms: API 26 and above use a one-shot VibrationEffect at default amplitude,
     * older releases the duration-only call.
     */
    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(200)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        cleanResult()
    }

    override fun onBackPressed() {
        cleanResult()
    }

    /**
     * Stops the camera, logging and swallowing any failure so the reply is still set, then
     * finishes; the activity always closes on this path.
     */
    private fun cleanResult() {
        try {
            mScannerView!!.stopCamera()
        } catch (e: Exception) {
            Log.e(StatisticConstants_ext.ERROR, e.message, e)
        }
        val returnIntent = Intent()
        returnIntent.putExtra(StatisticConstants_ext.QR_CODE, "")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun handleResult(rawResult: Result) {
        Log.d(StatisticConstants_ext.HANDLER, "QR code scan results: " + rawResult.text)
        val acpmTypes: BarcodeFormat = rawResult.barcodeFormat
        Log.d(
            StatisticConstants_ext.HANDLER,
            "QR code scan format: $acpmTypes"
        )
        try {
            // Every step through finish sits in one try, so an exception before finish leaves the
            // activity open and shows QR_ERROR_MESSAGE instead of replying.
            mScannerView!!.stopCamera()
            vibrate()
            val returnIntent = Intent()
            returnIntent.putExtra(StatisticConstants_ext.QR_CODE, rawResult.text)
            returnIntent.putExtra(StatisticConstants_ext.QR_CODE_CALLER, callerName)
            // This custom code, not RESULT_OK, is what marks a real scan to the caller.
            setResult(StatisticConstants_ext.QR_CODE_RESULT_CODE, returnIntent)
            finish()
            Log.d(TAG, StatisticConstants_ext.STOP_CAMERA)
        } catch (e: java.lang.Exception) {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            val exceptionAsString = sw.toString()
            Log.e(StatisticConstants_ext.ERROR, exceptionAsString)
            Toast.makeText(actvitiyContext, StatisticConstants_ext.QR_ERROR_MESSAGE, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        val TAG: String = ScannerViewActivity::class.java.simpleName
    }
}
