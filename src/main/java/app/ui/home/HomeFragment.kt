/*
 * Home screen with five two-column video grids, all fed from one column tree on host type 4. On
 * the view's first visible resume, initView checks the network and loadData fetches the columns
 * and records the ids of the named sections. One loader per grid then fetches its videos, fills
 * its adapter and sets a tap handler that opens the preview. Only the bottom grid pages, through
 * refresh and load-more, but all loaders send the shared pageIndex. Requests run in main-thread
 * scopes whose jobs onDestroyView cancels, and an EventBus event redraws the call show mark.
 */
package app.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.media.model.bean.MessageEvent
import com.media.model.bean.VideoListBean
import com.ringtone.app.ui.home.ClassifyActivity
import com.ringtone.app.ui.home.VideoListActivity
import com.ringtone.app.ui.setting.SettingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.video.player.ui.LocalVideoActivity
import com.video.player.ui.VideoPreviewActivity
import com.ys.callshow.musicdance.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import app.adapter.Adapter
import app.dialog.PermissionDialog
import app.network.api.AppApiClient
import app.permission.PermissionRequester
import app.ui.base.BaseFragment
import app.util.ClickUtils
import app.util.LogUtil
import app.util.NetworkUtil
import app.util.StatusBarUtil

class HomeFragment : BaseFragment() {
    /**
     * Column ids for the sections, assigned by name in loadData. They stay null until the columns
     * load, and stay null for any name the server does not return. The loaders read them when they
     * start.
     */
    private var newSubId: String? = null
    private var hotSubId: String? = null
    private var coolSubId: String? = null
    /**
     * Holds the 卡通 sub-column id, which feeds the classify grid and its previews.
     */
    private var cartoonSubId: String? = null
    private var recommendSubId: String? = null
    /**
     * The recommend grid's page, starting at 0. Refresh sets it to 0, and load-more adds one
     * before loading; a failed load-more steps it back. All five loaders send it as px, so the
     * small sections request whatever page is current when they run.
     */
    private var pageIndex = 0
    /**
     * Each load's job, kept only so onDestroyView can cancel it. A new load replaces the
     * reference.
     */
    private var columnJob: Job? = null
    private var newDataJob: Job? = null
    private var videoListJob: Job? = null
    private var classifyDataJob: Job? = null
    private var coolDataJob: Job? = null
    private var hotDataJob: Job? = null
    /**
     * The lists the grids show. Each adapter holds the same list object it was given, and the tap
     * handlers read these fields at tap time, so both stay in step after a reload.
     */
    private var newVideoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    private var hotVideoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    private var coolVideoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    private var classifyVideoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    private var recommendVideoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    /**
     * Created in initData and null before it; the ?. calls in onEvent allow for that.
     */
    private var newAdapter: Adapter? = null
    private var hotAdapter: Adapter? = null
    private var coolAdapter: Adapter? = null
    private var classifyAdapter: Adapter? = null
    private var videoAdapter: Adapter? = null

    /**
     * The container stays hidden, and showNoNetwork decides whether the first load runs or the
     * offline panel shows.
     */
    override fun initView() {
        // The !! holds because initView runs from onResume, after onCreateView has set the view.
        val container: FrameLayout = findViewCached(R.id.fl_a_container)!!
        container.visibility = View.GONE
        showNoNetwork()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Runs right after initView in the same call. The coroutine that loadData launched there has
     * not started yet, because Dispatchers.Main posts it to the main thread's queue. So the
     * adapters created below exist before any loader tries to fill them.
     */
    override fun initData() {
        val activity = requireActivity()
        val rlCallVideoTop: RelativeLayout = findViewCached(R.id.rl_call_video_top)!!
        StatusBarUtil.setPaddingTop(activity, rlCallVideoTop)
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this)
        // Two columns per row, the same for all five grids.
        findViewCached<RecyclerView>(R.id.rcv_new)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        // Each grid gets its own Adapter with an empty list. The loaders later give it data and a
        // tap handler.
        newAdapter = Adapter()
        findViewCached<RecyclerView>(R.id.rcv_new)!!.adapter = newAdapter

        findViewCached<RecyclerView>(R.id.rcv_hot)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        hotAdapter = Adapter()
        findViewCached<RecyclerView>(R.id.rcv_hot)!!.adapter = hotAdapter

        findViewCached<RecyclerView>(R.id.rcv_cool)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        coolAdapter = Adapter()
        findViewCached<RecyclerView>(R.id.rcv_cool)!!.adapter = coolAdapter

        findViewCached<RecyclerView>(R.id.rcv_classify)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        classifyAdapter = Adapter()
        findViewCached<RecyclerView>(R.id.rcv_classify)!!.adapter = classifyAdapter

        findViewCached<RecyclerView>(R.id.rcv_video)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        videoAdapter = Adapter()
        findViewCached<RecyclerView>(R.id.rcv_video)!!.adapter = videoAdapter

        // Retry passes true, so a toast appears if the device is still offline. When online, it
        // reloads every section.
        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_try_again)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    showNoNetwork(true)
                }
            },
        )

        ClickUtils.setOnSingleClickListener(
            findViewCached<ImageView>(R.id.iv_home_set)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Anko's startActivity builds the intent from the type parameter, with no
                    // extras.
                    requireActivity().startActivity<SettingActivity>()
                }
            },
        )

        // Storage permissions are requested first, and the local video screen opens only once they
        // are granted.
        ClickUtils.setOnSingleClickListener(
            findViewCached<ImageView>(R.id.tv_local_video)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    showPermissionDialog()
                }
            },
        )

        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_new)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    val intent = Intent(requireContext(), VideoListActivity::class.java)
                    // newSubId is still null if the columns have not loaded, and the extra is then
                    // null.
                    intent.putExtra("subid", newSubId)
                    intent.putExtra("name", "最新")
                    startActivity(intent)
                }
            },
        )

        // Same as the 最新 header, with the 最热 id and title.
        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_hot)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    val intent = Intent(requireContext(), VideoListActivity::class.java)
                    intent.putExtra("subid", hotSubId)
                    intent.putExtra("name", "最热")
                    startActivity(intent)
                }
            },
        )

        // Same again for 炫酷, using the sub-column id that loadData found.
        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_cool)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    val intent = Intent(requireContext(), VideoListActivity::class.java)
                    intent.putExtra("subid", coolSubId)
                    intent.putExtra("name", "炫酷")
                    startActivity(intent)
                }
            },
        )

        // The classify header opens ClassifyActivity with no extras, unlike the other headers,
        // which pass a column id and a title.
        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_classify)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    requireActivity().startActivity<ClassifyActivity>()
                }
            },
        )

        // The 精品推荐 header lists the same 美女 sub-column that the bottom grid pages through.
        ClickUtils.setOnSingleClickListener(
            findViewCached<TextView>(R.id.tv_recommend_video)!!,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    val intent = Intent(requireContext(), VideoListActivity::class.java)
                    intent.putExtra("subid", recommendSubId)
                    intent.putExtra("name", "精品推荐")
                    startActivity(intent)
                }
            },
        )

        // Looked up with ?., so the paging listeners are set only when the layout has a refresh
        // view.
        val refreshLayout = findViewCached<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 0 makes loadRecommendList replace the list instead of appending
                    // to it.
                    pageIndex = 0
                    loadVideoPage()
                }

                // Advanced before loading, so loadVideoPage requests the next page. Both the
                // offline path and a failed request step it back.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageIndex++
                    loadVideoPage()
                }
            },
        )
    }

    /**
     * Fetches two items of the 最新 column, shows them in the first grid and binds taps to the
     * preview. Any exception is caught and dropped, which leaves the grid as it was and shows no
     * message.
     */
    private fun loadNewList() {
        newDataJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    // Skips the request when loadData found no 最新 column.
                    params["id"] = newSubId ?: return@launch
                    params["px"] = pageIndex
                    // Each of these sections asks for only two items.
                    params["ps"] = 2
                    // This is a fresh 32-character hex token per request: the UUID's 36 characters
                    // minus its four hyphens.
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    // A new AppApiClient is made for each request, so its lazy service is built
                    // again for this call.
                    val entity = AppApiClient(4).getService().queryColumnResources(params)

                    // A null data list returns here, before the adapter or its tap handler change.
                    newVideoList = entity.data ?: return@launch
                    newAdapter?.setNewData(newVideoList)
                    // The lambda reads newVideoList when tapped, not when set, so it follows
                    // whatever list a later load assigns. activity!! throws if the fragment is
                    // detached by then.
                    newAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoPreviewActivity.start(activity!!, newVideoList, position, newSubId, pageIndex)
                    }
                } catch (_: Exception) {
                }
            }
    }

    /**
     * Same flow as loadNewList, for the 最热 column and the second grid.
     */
    private fun loadHotList() {
        hotDataJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    params["id"] = hotSubId ?: return@launch
                    params["px"] = pageIndex
                    params["ps"] = 2
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val entity = AppApiClient(4).getService().queryColumnResources(params)

                    hotVideoList = entity.data ?: return@launch
                    hotAdapter?.setNewData(hotVideoList)
                    hotAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoPreviewActivity.start(activity!!, hotVideoList, position, hotSubId, pageIndex)
                    }
                } catch (_: Exception) {
                }
            }
    }

    /**
     * Same flow as loadNewList, for the 炫酷 sub-column and its grid.
     */
    private fun loadCoolList() {
        coolDataJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    params["id"] = coolSubId ?: return@launch
                    params["px"] = pageIndex
                    params["ps"] = 2
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val entity = AppApiClient(4).getService().queryColumnResources(params)

                    coolVideoList = entity.data ?: return@launch
                    coolAdapter?.setNewData(coolVideoList)
                    coolAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoPreviewActivity.start(activity!!, coolVideoList, position, coolSubId, pageIndex)
                    }
                } catch (_: Exception) {
                }
            }
    }

    /**
     * Same flow as loadNewList, for the classify grid. The 卡通 sub-column id is used for both the
     * request and the previews.
     */
    private fun loadClassifyList() {
        classifyDataJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    params["id"] = cartoonSubId ?: return@launch
                    params["px"] = pageIndex
                    params["ps"] = 2
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val entity = AppApiClient(4).getService().queryColumnResources(params)

                    classifyVideoList = entity.data ?: return@launch
                    classifyAdapter?.setNewData(classifyVideoList)
                    classifyAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoPreviewActivity.start(activity!!, classifyVideoList, position, cartoonSubId, pageIndex)
                    }
                } catch (_: Exception) {
                }
            }
    }

    /**
     * Loads one page of the 美女 sub-column into the bottom grid. pageIndex picks the page. It also
     * decides whether the result replaces or extends the list, which indicator is stopped, and
     * whether a failure steps the index back.
     */
    private fun loadRecommendList() {
        videoListJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    // Unlike the other loaders this uses !!, so a missing 美女 sub-column throws
                    // here, and the catch then only ends the refresh or load-more indicator.
                    params["id"] = recommendSubId!!
                    params["px"] = pageIndex
                    // Ten per page. The size check below treats any shorter page as the last one,
                    // so the two numbers must stay equal.
                    params["ps"] = 10
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val entity = AppApiClient(4).getService().queryColumnResources(params)
                    // Stop whichever indicator started this request before the null check on data,
                    // so the spinner ends even when the response carries no list.
                    if (pageIndex == 0) {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }

                    // An empty page is still a list, so it passes this check, turns load-more off
                    // and appends nothing.
                    val data = entity.data ?: return@launch

                    // A page shorter than the page size of 10 is taken as the last one. For
                    // example, 7 items turns load-more off, and a full page turns it back on.
                    if (data.size < 10) {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }

                    // Page 0 replaces the list and scrolls to the top, while later pages append.
                    // Two full pages give 20 items, and a tapped position indexes into that
                    // combined list.
                    if (pageIndex == 0) {
                        recommendVideoList = data
                        videoAdapter?.setNewData(recommendVideoList)
                        // After a refresh the view jumps back to the top, since the old rows are
                        // gone.
                        findViewCached<RecyclerView>(R.id.rcv_video)!!.scrollToPosition(0)
                    } else {
                        // addAll changes the same list object the adapter already holds, so
                        // setList only needs to redraw it.
                        recommendVideoList.addAll(data)
                        videoAdapter?.setList(recommendVideoList)
                    }
                    // Set again after every page. The preview is given the whole list and the
                    // pageIndex of the latest page loaded.
                    videoAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoPreviewActivity.start(activity!!, recommendVideoList, position, recommendSubId, pageIndex)
                    }
                } catch (e: Exception) {
                    // The indicator must also be stopped on failure, or the refresh header would
                    // keep spinning.
                    if (pageIndex == 0) {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        // The failed page is asked for again on the next load-more.
                        pageIndex--
                    }
                    // Only timeouts and TLS handshake failures switch to the no-network panel. Any
                    // other error leaves the current list on screen.
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
                        findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
                    }
                }
            }
    }

    /**
     * With no network this hides the list and ends the indicator itself, since no request will do
     * it. With network but no recommendSubId yet, showNoNetwork refetches the columns, which then
     * starts loadRecommendList.
     */
    private fun loadVideoPage() {
        // The network is checked again here, since it may have changed since the first load.
        if (NetworkUtil.isNetworkAvailable()) {
            findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            // isNullOrEmpty also treats an empty id from the server as missing.
            if (recommendSubId.isNullOrEmpty()) {
                showNoNetwork()
            } else {
                loadRecommendList()
            }
        } else {
            findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
            // Load-more had already advanced pageIndex, so it steps back here and the next
            // load-more asks for the same page.
            if (pageIndex == 0) {
                findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                pageIndex--
            }
        }
    }

    /**
     * Reads up to 20 columns under 318633 and splits them into top-level columns and the
     * sub-columns of 318629. It stores the ids of the five named sections and then starts all five
     * loaders. On failure it ends the refresh or load-more indicator, and timeouts or TLS
     * handshake errors show the no-network panel.
     */
    private fun loadData() {
        columnJob =
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = HashMap<String, Any>()
                    params["a"] = "YOUR_APP_KEY"
                    params["id"] = "318633"
                    // Only the first 20 columns under this root are read.
                    params["px"] = 0
                    params["ps"] = 20
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    // The columns come back in data.cols, each with an id and a name; the entry
                    // for 318629 also has its own cols list.
                    val entity = AppApiClient(4).getService().queryColumnSub(params)

                    // A response with no column list returns here, so no loader starts.
                    val data = entity.data?.cols ?: return@launch

                    // Column 318629 carries the nested sub-columns
                    val cols = data.filter { it.id != "318629" }
                    // Indexing [0] throws when no column has id 318629; the catch below swallows
                    // that, so no sub-column ids are set and none of the five lists load.
                    val subCols = data.filter { it.id == "318629" }[0].cols ?: return@launch

                    // Both loops match names exactly. When two entries share a name, the later
                    // one's id wins.
                    for (col in cols) {
                        Log.e("参数-----1：", col.name.toString())
                        // Names must match the server's column names exactly. An unmatched name
                        // leaves its id null, and that section is never requested.
                        if (col.name == "最新") {
                            newSubId = col.id
                        } else if (col.name == "最热") {
                            hotSubId = col.id
                        }
                    }

                    // Three sections take their ids from the nested sub-columns, not from the
                    // top-level list.
                    for (subCol in subCols) {
                        Log.e("参数-----2：", subCol.name.toString())
                        if (subCol.name == "炫酷") {
                            coolSubId = subCol.id
                        } else if (subCol.name == "卡通") {
                            cartoonSubId = subCol.id
                        } else if (subCol.name == "美女") {
                            // Only this id lets paging reach loadRecommendList. Without it,
                            // loadVideoPage keeps fetching the columns again.
                            recommendSubId = subCol.id
                        }
                    }

                    // These run only after both loops, since each loader reads its sub-column id
                    // when it starts and returns at once if that id is still null.
                    loadNewList()
                    loadHotList()
                    loadCoolList()
                    loadClassifyList()
                    // All five start together in separate scopes, so their grids fill in whatever
                    // order the responses arrive.
                    loadRecommendList()
                } catch (e: Exception) {
                    // A refresh or load-more that had to fetch the columns first ends here too.
                    if (pageIndex == 0) {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewCached<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
                        findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
                    }
                }
            }
    }

    /**
     * Delivered on the main thread. Only "setCallPhone" redraws the five lists, and it uses their
     * current data without refetching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        if (event.message == "setCallPhone") {
            LogUtil.d("update list " + event.message)
            // Rebinding makes each Adapter read the stored call show id again, so the mark moves
            // to the newly chosen video.
            newAdapter?.notifyDataSetChanged()
            hotAdapter?.notifyDataSetChanged()
            coolAdapter?.notifyDataSetChanged()
            classifyAdapter?.notifyDataSetChanged()
            videoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * These coroutine scopes are not tied to the fragment's lifecycle, so their jobs are cancelled
     * here along with the view.
     */
    override fun onDestroyView() {
        // Matches the register call in initData. initData runs once per view because BaseFragment
        // resets its flag when the view goes.
        EventBus.getDefault().unregister(this)
        columnJob?.cancel()
        newDataJob?.cancel()
        videoListJob?.cancel()
        classifyDataJob?.cancel()
        coolDataJob?.cancel()
        hotDataJob?.cancel()
        // The base call resets initialized, so the next view's first resume runs initData and
        // registers again.
        super.onDestroyView()
        // The cache is cleared after the view is gone, so lookups on the next view never return
        // views from the old one.
        clearViewCache()
    }

    /**
     * The subscription result is not kept, hence the suppressed lint check.
     */
    @SuppressLint("CheckResult")
    private fun showPermissionDialog() {
        // PermissionRequester adds a child fragment through this fragment's childFragmentManager,
        // so the fragment must be attached when this is called.
        PermissionRequester(this)
            .requestEach(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
            )
            // One answer per outcome, so granting both permissions opens the screen once.
            .distinct { it.granted }
            .subscribe { permission ->
                if (permission.granted) {
                    requireActivity().startActivity<LocalVideoActivity>()
                } else {
                    // A refusal shows the dialog that leads to the app's settings page.
                    PermissionDialog(requireActivity()).show()
                }
            }
    }

    /**
     * showToast is true only from the retry button, so the toast appears after a user tap and not
     * on first load. When online, this shows every section and reloads the columns.
     */
    private fun showNoNetwork(showToast: Boolean = false) {
        // Each header row and its grid switch together, and the no-network panel always takes the
        // opposite state.
        if (NetworkUtil.isNetworkAvailable()) {
            findViewCached<RelativeLayout>(R.id.rl_new)!!.visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.rcv_new)!!.visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_hot)!!.visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.rcv_hot)!!.visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_cool)!!.visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.rcv_cool)!!.visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_classify)!!.visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.rcv_classify)!!.visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_recommend_video)!!.visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            // The columns are fetched again on every online call, including retry and a refresh
            // that lacks the recommend id.
            loadData()
        } else {
            findViewCached<RelativeLayout>(R.id.rl_new)!!.visibility = View.GONE
            findViewCached<RecyclerView>(R.id.rcv_new)!!.visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_hot)!!.visibility = View.GONE
            findViewCached<RecyclerView>(R.id.rcv_hot)!!.visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_cool)!!.visibility = View.GONE
            findViewCached<RecyclerView>(R.id.rcv_cool)!!.visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_classify)!!.visibility = View.GONE
            findViewCached<RecyclerView>(R.id.rcv_classify)!!.visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_recommend_video)!!.visibility = View.GONE
            findViewCached<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE

            if (showToast) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clears the entries but keeps the map, so the next view reuses it.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns null, without caching, while no view exists. A null result from findViewById is
     * stored, but it still counts as a miss and triggers a fresh search next time. The cast is
     * unchecked, so asking for the wrong type fails at the caller.
     */
    fun <T : View> findViewCached(id: Int): T? {
        // Created here on the first lookup, since the base class only ever clears it.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            // getView() is null before onCreateView returns and after the view is destroyed, which
            // is also when the cache is cleared.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }
}
