// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, served only from JitPack). request()
// asks the framework for the permissions when subscribed: true at once when all are already
// granted, otherwise it asks through a headless fragment added to the activity
// (Fragment.requestPermissions) and emits whether the user granted all of them, then completes.
// Subscribe on the main thread.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { isGranted(it) }) Observable.just(true)
        else fragment().request(arrayOf(*permissions))
    }

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    class RxPermissionsFragment : Fragment() {
        private val pending = HashMap<Int, PublishSubject<Boolean>>()
        private var nextCode = 1

        fun request(permissions: Array<String>): Observable<Boolean> {
            val code = nextCode++
            val answer = PublishSubject.create<Boolean>()
            pending[code] = answer
            @Suppress("DEPRECATION")
            requestPermissions(permissions, code)
            return answer
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val answer = pending.remove(requestCode) ?: return
            answer.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            answer.onComplete()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
