// Stand-in for RxActivityResult (com.petarmarijanovic:rxactivityresult, not served by the registry
// here). start(intent) starts the activity for a result when subscribed, through a headless
// fragment added to the activity (Fragment.startActivityForResult), and emits the result code and
// data the started activity finished with. Subscribe on the main thread.
package com.petarmarijanovic.rxactivityresult

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

data class ActivityResult(val resultCode: Int, val data: Intent?) {
    val isOk: Boolean get() = resultCode == Activity.RESULT_OK
}

class RxActivityResult(private val activity: FragmentActivity) {

    fun start(intent: Intent): Single<ActivityResult> = Single.defer { fragment().start(intent) }

    private fun fragment(): ResultFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? ResultFragment)?.let { return it }
        return ResultFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    class ResultFragment : Fragment() {
        private val pending = HashMap<Int, SingleSubject<ActivityResult>>()
        private var nextCode = 1

        fun start(intent: Intent): Single<ActivityResult> {
            val code = nextCode++
            val result = SingleSubject.create<ActivityResult>()
            pending[code] = result
            @Suppress("DEPRECATION")
            startActivityForResult(intent, code)
            return result
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            pending.remove(requestCode)?.onSuccess(ActivityResult(resultCode, data))
        }
    }

    companion object {
        private const val TAG = "RxActivityResult"
    }
}
