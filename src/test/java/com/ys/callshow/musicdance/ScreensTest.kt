/*
 * Robolectric tests of the secondary screens, each built alone with the extras that home would
 * pass, plus one flow from home through preview and back. grid() assumes each screen's content
 * root is its RecyclerView. clickItem idles the main looper first, so the list has laid out
 * holders to tap.
 */
package com.ys.callshow.musicdance

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.network.api.AppApiClient
import app.ui.home.HomeFragment
import com.host.ui.activity.MainActivity
import com.ringtone.app.ui.home.ClassifyActivity
import com.ringtone.app.ui.home.VideoListActivity
import com.ringtone.app.ui.setting.SettingActivity
import com.video.player.ui.LocalVideoActivity
import com.video.player.ui.VideoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun setUp() = startStandIn()

    private fun RecyclerView.clickItem(position: Int) {
        // Until layout has run, findViewHolderForAdapterPosition gives null and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The cast fails if a screen's layout root is anything but the list.
     */
    private fun grid(activity: android.app.Activity) = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

    @Test
    fun videoListShowsItsColumnAndOpensPreview() {
        val intent = Intent().putExtra("subid", "318636").putExtra("name", "美女")
        val screen = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        waitUntil { screen.adapter.itemCount == 13 }
        // The name extra becomes the screen title.
        assertEquals("美女", screen.title)
        grid(screen).clickItem(2)
        val preview = shadowOf(screen).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(2, preview.getIntExtra("position", -1))
    }

    @Test
    fun classifyOpensTheListOfACategory() {
        val screen = Robolectric.buildActivity(ClassifyActivity::class.java).setup().get()
        waitUntil { screen.adapter.itemCount == 3 }
        grid(screen).clickItem(1)
        val list = shadowOf(screen).nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, list.component!!.className)
        // Item 1 carries its own subid and name through to the list screen.
        assertEquals("318635", list.getStringExtra("subid"))
        assertEquals("卡通", list.getStringExtra("name"))
    }

    @Test
    fun settingsOpenLinksAndSendFeedback() {
        // The link is put in directly, so the settings screen reads it without any fetch.
        AppApiClient.putLink("sdk_list_agreement", "https://h5.agreements.example/sdk.html")
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_sdk_list).performClick()
        assertEquals("https://h5.agreements.example/sdk.html", shadowOf(screen).nextStartedActivity.dataString)
        screen.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("反馈失败：Failed to get feedback反馈内容不能为空", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_feedback).setText("很好用")
        screen.findViewById<View>(R.id.tv_send).performClick()
        // Once there is some text, the same send succeeds.
        waitUntil { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
    }

    @Test
    fun previewSetsCallShowAndHomeMarksIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.single() as HomeFragment
        val hot = home.findViewCached<RecyclerView>(R.id.rcv_hot)!!
        waitUntil { hot.adapter!!.itemCount == 2 }
        hot.clickItem(1)
        // Building the preview from the intent home started gives it the same list and position.
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("星空", preview.title)
        preview.findViewById<View>(R.id.btn_set_call_show).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已设为来电秀", ShadowToast.getTextOfLatestToast())
        // Only the item that was set as call show, position 1, shows its mark on home afterwards.
        val marks = (0..1).map { hot.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tv_mark).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), marks)
    }

    @Test
    fun localVideoListsVideoFilesInSharedStorage() {
        // Robolectric points external storage at a temporary folder, so the files made here are
        // the only ones found.
        val movies = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        File(movies, "clip.mp4").writeBytes(ByteArray(8))
        File(movies, "notes.txt").writeText("not a video")
        val screen = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        // The text file is left out, and only the .mp4 is listed.
        assertEquals(listOf("clip.mp4"), screen.adapter.data.map { it.title })
        grid(screen).clickItem(0)
        assertEquals(VideoPreviewActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
