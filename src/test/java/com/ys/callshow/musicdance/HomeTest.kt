package com.ys.callshow.musicdance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.Adapter
import app.dialog.PermissionDialog
import app.ui.home.HomeFragment
import com.host.ui.activity.MainActivity
import com.media.model.bean.VideoListBean
import com.ringtone.app.ui.home.ClassifyActivity
import com.ringtone.app.ui.home.VideoListActivity
import com.ringtone.app.ui.setting.SettingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.video.player.ui.LocalVideoActivity
import com.video.player.ui.VideoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * The five section lists, in the order that sectionsLoadFromContentServer expects its item
     * counts and first titles; rcv_video, the paged feed, is last.
     */
    private val lists = intArrayOf(R.id.rcv_new, R.id.rcv_hot, R.id.rcv_cool, R.id.rcv_classify, R.id.rcv_video)

    @Before
    fun setUp() = startStandIn()

    private fun home(): HomeFragment {
        // setup() runs create, start, resume and visible, so the fragment is attached and has
        // asked for its first load by the time it is returned.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() throws if the activity ever holds more than one fragment at this point, which
        // would break every test that uses this helper.
        return activity.supportFragmentManager.fragments.single() as HomeFragment
    }

    /**
     * The cast assumes every section list uses app.adapter.Adapter, whose data list the tests read
     * titles from.
     */
    private fun HomeFragment.adapter(id: Int) = findViewCached<RecyclerView>(id)!!.adapter as Adapter

    /**
     * 10 is a full first page of the feed; the load-more test shows the column has 13 videos, so
     * the second page holds only 3. also() returns the same fragment, so calls can chain.
     */
    private fun HomeFragment.loaded() = also { home -> waitUntil { home.adapter(R.id.rcv_video).itemCount == 10 } }

    private fun HomeFragment.click(id: Int) = findViewCached<View>(id)!!.performClick()

    private fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see no connection, while a connected, available
        // Wi-Fi NetworkInfo puts it back online.
        shadowOf(manager).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        )
    }

    @Test
    fun sectionsLoadFromContentServer() {
        val home = home().loaded()
        // Each of the four horizontal sections shows 2 items, and the feed shows a first page of
        // 10.
        assertEquals(listOf(2, 2, 2, 2, 10), lists.map { home.adapter(it).itemCount })
        assertEquals(listOf("晨光", "烟花", "闪电", "小熊", "花海"), lists.map { home.adapter(it).data[0].title })
        assertEquals(View.GONE, home.findViewCached<View>(R.id.ll_no_network)!!.visibility)
    }

    @Test
    fun offlineShowsPanelAndRetryLoadsOnceOnline() {
        // This has to happen before the fragment is built, because the connectivity check runs on
        // its first load.
        setOnline(false)
        val home = home()
        assertEquals(View.VISIBLE, home.findViewCached<View>(R.id.ll_no_network)!!.visibility)
        assertEquals(View.GONE, home.findViewCached<View>(R.id.rl_new)!!.visibility)
        // A tap while still offline only shows the toast and loads nothing.
        home.click(R.id.tv_try_again)
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        setOnline(true)
        // Under Robolectric this moves the simulated clock on by 600 ms. The second tap on the
        // same button then counts, unlike the instant repeat tap in
        // headersAndItemsOpenTheirScreens.
        SystemClock.sleep(600)
        home.click(R.id.tv_try_again)
        home.loaded()
        assertEquals(View.VISIBLE, home.findViewCached<View>(R.id.rl_new)!!.visibility)
    }

    @Test
    fun homeAddedHiddenLoadsWhenShown() {
        // Only create() runs here, so the fragment is added but not yet started and can be hidden
        // before it is ever shown.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Running the pending transactions puts the fragment the activity added into the fragments
        // list right away.
        val manager = controller.get().supportFragmentManager.apply { executePendingTransactions() }
        val home = manager.fragments.single() as HomeFragment
        manager.beginTransaction().hide(home).commitNow()
        // Resuming while the fragment is hidden must not be what loads it; the load has to follow
        // the show below.
        controller.start().resume()
        manager.beginTransaction().show(home).commitNow()
        home.loaded()
    }

    @Test
    fun loadMoreAppendsShortPageAndStopsThenRefreshReloadsFirstPage() {
        val home = home().loaded()
        val refresh = home.findViewCached<SmartRefreshLayout>(R.id.refreshLayout)!!
        // The listeners the home set, as a pull or a scroll to the end would call them.
        fun field(name: String) = SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(refresh)
        (field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(refresh)
        // 13 = the first page of 10 plus the remaining 3 of the column.
        waitUntil { home.adapter(R.id.rcv_video).itemCount == 13 }
        // The first item is unchanged, so the short page was appended rather than replacing the
        // list.
        assertEquals("花海", home.adapter(R.id.rcv_video).data[0].title)
        // 3 items is fewer than a page of 10, and that is what turns load-more off.
        assertFalse("a short page turns load-more off", field("mEnableLoadMore") as Boolean)
        (field("mRefreshListener") as OnRefreshListener).onRefresh(refresh)
        // The refresh drops back to the first page only, so the count returns to 10 and load-more
        // is on again.
        waitUntil { home.adapter(R.id.rcv_video).itemCount == 10 }
        assertTrue(field("mEnableLoadMore") as Boolean)
    }

    @Test
    fun headersAndItemsOpenTheirScreens() {
        val home = home().loaded()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Two taps with no clock movement between them should start exactly one screen.
        home.click(R.id.tv_cool)
        home.click(R.id.tv_cool)
        val list = app.nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, list.component!!.className)
        assertEquals("318634", list.getStringExtra("subid"))
        assertEquals("炫酷", list.getStringExtra("name"))
        assertNull("a second tap at once counts once", app.nextStartedActivity)
        home.click(R.id.tv_recommend_video)
        assertEquals("318636", app.nextStartedActivity.getStringExtra("subid"))
        home.click(R.id.tv_classify)
        assertEquals(ClassifyActivity::class.java.name, app.nextStartedActivity.component!!.className)
        home.click(R.id.iv_home_set)
        assertEquals(SettingActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // The holder at position 1 exists only because loaded() has already laid out the hot list.
        home.findViewCached<RecyclerView>(R.id.rcv_hot)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val preview = app.nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(1, preview.getIntExtra("position", -1))
        // The whole section list goes along as a Serializable extra, with the tapped position, so
        // the preview screen gets more than one item.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        assertEquals("星空", (preview.getSerializableExtra("list") as List<VideoListBean.DataDTO>)[1].title)
    }

    @Test
    fun localVideoOpensWithStoragePermissionAndElseExplains() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = home()
        home.click(R.id.tv_local_video)
        val activity = shadowOf(home.requireActivity())
        val request = activity.lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // The denial is delivered straight to the activity, as the system would after its
        // permission prompt.
        home.requireActivity().onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // Idling lets the explanation dialog, posted in response to the denial, actually show.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        // Clearing the queue means the assertNull at the end only counts screens started by the
        // granted tap.
        activity.clearNextStartedActivities()

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // The 600 ms gap also gets the second tap on tv_local_video past the repeat-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        home.click(R.id.tv_local_video)
        assertEquals(LocalVideoActivity::class.java.name, activity.nextStartedActivity.component!!.className)
        assertNull("granting both opens it once", activity.nextStartedActivity)
    }
}
