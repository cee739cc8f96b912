/*
 * Wraps the app-private SharedPreferences file named LKLibSharedPreferences, exposing it directly
 * for reads and writes.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

class LKLibPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences(
        "LKLibSharedPreferences",
        Context.MODE_PRIVATE
    )
}
