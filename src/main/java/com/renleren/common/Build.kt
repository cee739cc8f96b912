/*
 * Answers Android SDK-level questions for the running device by comparing Build.VERSION.SDK_INT
 * with named version codes. The annotated at-least checks let lint accept calls to newer APIs that
 * they guard.
 */
package com.renleren.common

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
fun isAtLeastLollipop() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
fun isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
/**
 * Exact match, so this is true only on API 23 and false on any later release.
 */
fun isMarshmallow() = Build.VERSION.SDK_INT == Build.VERSION_CODES.M

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
fun isAtLeastNougat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
/**
 * Covers both Nougat releases, N and N_MR1 (API 24 and 25).
 */
fun isNougat() = Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
fun isAtLeastOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
fun isAtLeastPie() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
fun isAtLeastSnowCone() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
