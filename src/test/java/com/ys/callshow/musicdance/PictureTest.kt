package com.ys.callshow.musicdance

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ralralix.pllfqa.picture.PictureActivity
import common.feature.picture.compose.api.dialog.AgeSelectDialog
import common.feature.picture.compose.api.dialog.ComposeFailDialog
import common.feature.picture.compose.api.dialog.LoadingDialog
import common.util.general.tools.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Native graphics makes Bitmaps decode and encode real pixels, which the saved-width and
 * pixel-colour checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureTest {
    @Before
    fun setUp() = startStandIn()

    /** A PNG of one colour, written where the picker would hand its path. */
    private fun image(name: String, width: Int, rgb: Int): String {
        // The height is always 20, so only the width tells the images apart once they are
        // composed.
        val image = BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB)
        (0 until width).forEach { x -> (0 until 20).forEach { y -> image.setRGB(x, y, rgb) } }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ImageIO.write(image, "png", file)
        return file.path
    }

    private fun open(mode: Int, vararg images: String): PictureActivity {
        // With a single image, getOrNull(1) puts a null "imageUri_one" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), PictureActivity::class.java)
            .putExtra("type", mode).putExtra("imageUri", images[0]).putExtra("imageUri_one", images.getOrNull(1))
        StandInServer.lastCompose = null
        return Robolectric.buildActivity(PictureActivity::class.java, intent).setup().get()
    }

    /**
     * The cast throws if some other dialog, such as the fail dialog, was shown last, so this
     * helper only suits composes that succeed.
     */
    private fun composed() =
        waitUntil { StandInServer.lastCompose != null && !(ShadowDialog.getLatestDialog() as LoadingDialog).isShowing }

    private fun save(activity: PictureActivity) {
        activity.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
    }

    @Test
    fun modeOneComposesWithAgeAndSaveKeepsTheResult() {
        val activity = open(1, image("a.png", 30, 0xFF0000))
        composed()
        // Mode 1 sends age 5, and with no second image, image2 goes as an empty string.
        assertEquals(5, StandInServer.lastCompose!!["age"].asInt)
        assertEquals("", StandInServer.lastCompose!!["image2"].asString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_picture_lzpxf_age_select).visibility)
        save(activity)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The saved file's path is expected first in the "templates" list that CacheUtils keeps.
        val path = CacheUtils.getInstance().getList<String>("templates")[0]
        assertEquals(30, ImageIO.read(File(path)).width)
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals("file://$path", scan.dataString)
    }

    @Test
    fun modeSevenSendsSecondImageFirst() {
        // The red image is 30 wide and the blue one is 10 wide, so the result's layout shows their
        // order.
        val activity = open(7, image("a.png", 30, 0xFF0000), image("b.png", 10, 0x0000FF))
        composed()
        assertEquals(-1, StandInServer.lastCompose!!["age"].asInt)
        save(activity)
        val saved = ImageIO.read(File(CacheUtils.getInstance().getList<String>("templates")[0]))
        assertEquals(40, saved.width)
        assertEquals(0xFF0000FF.toInt(), saved.getRGB(0, 0))
    }

    @Test
    fun modeFourRecomposesWithTheChosenAge() {
        val activity = open(4, image("a.png", 30, 0xFF0000))
        composed()
        val label = activity.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        // The label starts at the default age of 5.
        assertEquals("5岁的你", label.text.toString())
        label.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        // The RadioGroup is found through the button whose text contains "5岁", and that button is
        // the first child.
        val ages = dialog.window!!.decorView.findViewWithText("5岁").parent as RadioGroup
        assertTrue((ages.getChildAt(0) as RadioButton).isChecked)
        // Resetting here makes composed() wait for the recompose with the new age, not the first
        // one.
        StandInServer.lastCompose = null
        ages.getChildAt(1).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog close and the label update before the text check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("8岁的你", label.text.toString())
        composed()
        assertEquals(8, StandInServer.lastCompose!!["age"].asInt)
    }

    /** The shown view whose text is text, under view. */
    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun failedComposeShowsFailDialogAndSaveRefuses() {
        // A text file named .png cannot be read as an image, so the compose fails and a fail
        // dialog shows instead of the loading dialog.
        val unreadable = File(RuntimeEnvironment.getApplication().cacheDir, "broken.png").apply { writeText("no image") }
        val activity = open(1, unreadable.path)
        waitUntil { ShadowDialog.getLatestDialog() is ComposeFailDialog }
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        save(activity)
        // With no composed image, save only shows this toast and leaves the activity open.
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        activity.findViewById<View>(R.id.iv_picture_lzpxf_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
