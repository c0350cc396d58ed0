/*
 * Robolectric smoke run of app launch. After startStandIn(), it builds the activity from the
 * launcher intent and lets the looper settle. It can optionally tap a view by exact text and
 * follow the activity that tap starts. It then prints the texts of the activity window and of any
 * showing dialog, and draws both into one PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.ys.callshow.musicdance

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as the home screen does: the stand-in server, then the manifest's launcher
 * activity. Prints the texts on screen and writes target/start.png. With TAP=WORD in the environment it first taps
 * the view showing WORD (for example 同意) and follows to the screen that opens.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private lateinit var activity: Activity

    /**
     * Includes the newest dialog only while it is showing, so the output matches what is visible.
     */
    private fun windows() = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    /**
     * Advances the main looper 20 times by 150 ms, 3 s of simulated time. The real 50 ms sleeps, 1
     * s in all, give background threads time to post their results.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        Thread.sleep(50)
    }

    private fun open(intent: Intent) {
        // The class is looked up by name from the intent's component; setup() drives the activity
        // through create, start, resume and visible.
        @Suppress("UNCHECKED_CAST")
        activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle()
    }

    @Test
    fun start() {
        startStandIn()
        val app = RuntimeEnvironment.getApplication()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        System.getenv("TAP")?.let { word ->
            val found = ArrayList<View>()
            // findViewsWithText matches parts of the text, so the exact match is chosen next. No
            // match throws there, and so does a match that is not a TextView.
            windows().forEach { it.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT) }
            found.first { (it as TextView).text.toString() == word }.performClick()
            settle()
            // Consumes the activity that the tap started, if any, and makes it the activity that
            // later steps print and draw.
            shadowOf(activity).nextStartedActivity?.let { open(it) }
        }
        if (activity.isFinishing) println("The app closed.")
        windows().forEach { println("Screen texts: " + texts(it)) }
        val decor = activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        windows().forEach { view ->
            canvas.save()
            // Windows smaller than the activity are centred: a 800-wide dialog on a 1080-wide
            // decor is shifted 140 px.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
