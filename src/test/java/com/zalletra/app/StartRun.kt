package com.zalletra.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.zalletra.home.HomeActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start: the real application and its launcher activity against the stand-in
 * servers, the main looper run until the home screen settles; the name of each activity it lands
 * on is printed and a PNG of it saved under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
class StartRun {

    @Test
    fun start() {
        val run = AppRun()
        run.onStarted = { activity ->
            println("Activity: " + activity.javaClass.name)
            savePicture(activity)
        }
        run.launch().until(HomeActivity::class.java, 90)
        // Let the home screen load its images and weather, then take its picture again.
        val end = System.currentTimeMillis() + 5000
        run.until(30) { System.currentTimeMillis() > end }
        savePicture(run.current!!)
    }
}

/**
 * Saves a PNG of [activity]'s window as target/<dir>/<activity>.png; it shows the screen only in a
 * test class run with @GraphicsMode(GraphicsMode.Mode.NATIVE).
 */
fun savePicture(activity: Activity, dir: String = "start") {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/$dir/${activity.javaClass.simpleName}.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Saved " + file.path)
}

/** Runs [StartRun] outside the test report (the README's start command). */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartRun::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
