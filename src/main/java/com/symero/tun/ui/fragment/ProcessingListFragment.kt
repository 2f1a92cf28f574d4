/*
 * Shows one status of the service feedback list as a paged RecyclerView; the status is set through
 * newInstance and sent with every request. initRequest replaces the whole list with page 1 and
 * runs on view creation, on becoming visible and on resume, while addRequest, driven by the
 * adapter's load-more module, appends the next page. The two share the page counter and mData,
 * which is the same list instance the adapter holds after setNewInstance. The load-more footer
 * moves through loading, complete, end or fail from the handler's begin, success, failed and end
 * callbacks.
 */
package com.symero.tun.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.FeedbackListData
import com.symero.tun.ui.activity.FooterDetailsActivity
import com.symero.tun.ui.adapter.ProcessingListAdapter
import com.symero.tun.ui.widget.NullDataView

/**
 * 作用：服务反馈-全部-处理中列表
 *
 */
class ProcessingListFragment : RxLazyFragment() {
    /**
     * Built once in finishCreateView and reused as the adapter's empty view whenever page 1 comes
     * back empty.
     */
    var nullDataView: NullDataView? = null
    private lateinit var processingListAdapter: ProcessingListAdapter
    /**
     * Reassigned on each refresh and then handed to the adapter, so the fragment and the adapter
     * keep sharing one list.
     */
    private var  mData:MutableList<FeedbackListData.Feedback>  = ArrayList()
    //状态1处理中2已回复3全部
    var status = 1
    /**
     * Next page to request: initRequest resets it to 1 and a non-empty first page sets 2; each
     * non-empty load-more adds 1, so the next load-more asks for 2, leaving 3.
     */
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.fragment_processing_list
    }

    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)

        view?.findViewById<RecyclerView>(R.id.rv_help_support)!!.layoutManager = LinearLayoutManager(context)


        //解决刷新后闪烁问题
        val animator = view?.findViewById<RecyclerView>(R.id.rv_help_support)!!.itemAnimator!!
        animator.changeDuration = 0

        processingListAdapter = ProcessingListAdapter(R.layout.item_feedback, ArrayList())
        // With this off, load-more does not fire when the first page is too short to fill the
        // screen.
        processingListAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        processingListAdapter.loadMoreModule.setOnLoadMoreListener { addRequest() }
        // Binds the still-empty mData so the adapter owns that list before any response arrives.
        processingListAdapter.setNewInstance(mData)
        view?.findViewById<RecyclerView>(R.id.rv_help_support)!!.adapter = processingListAdapter
        processingListAdapter.setOnItemClickListener { adapter, _, i ->
            if (!ButtonUtils.isFastDoubleClick()) {
                // The cast holds because the adapter only ever receives Feedback rows from mData
                // or response.list.
                var itemData =  adapter.data[i] as FeedbackListData.Feedback
                if (status==1) { //处理中
                    FooterDetailsActivity.toIssueRepliedDetailsActivity(context!!,itemData)
                }else{// 已回复
                    FooterDetailsActivity.toIssueRepliedDetailsActivity(context!!,itemData)
                }

            }
        }
        //空布局
        nullDataView = NullDataView(mContext!!)
        nullDataView!!.setTitle("暂无数据")
        // This must come after the adapter and the empty view exist, because its success handler
        // dereferences both.
        initRequest()

    }
    override fun initRequest() {
        // Resetting to 1 makes every refresh fetch the first page, however far load-more had gone.
        page = 1
        NetWokeAgent.postFeedbackList(
            status.toString(), page.toString(),
            object : JsonResponseHandler<FeedbackListData>() {
                override fun success(response: FeedbackListData) {
                    // An empty first page clears the rows shown before, so the empty view shows.
                    mData =  response.list.toMutableList()
                    processingListAdapter.setNewInstance(mData)
                    if (!response.list.isEmpty()) {
                        // page 1 is loaded, so load-more asks for 2 however many first loads
                        // (create, resume, visible) answered
                        page = 2
                    }
                    // For example, a total of 25 disables load-more for this list, while 26 leaves
                    // it as it was.
                    if (response.total < 26) {
                        processingListAdapter.loadMoreModule.isEnableLoadMore = false
                    }
                    if (mData.size<1){
                        processingListAdapter.setEmptyView(nullDataView!!)
                    }
                }

            })
    }
    /**
     * Sends the current page without resetting it, and is called only from the load-more listener.
     */
    private fun addRequest() {
        NetWokeAgent.postFeedbackList(
            status.toString(), page.toString(),
            object : JsonResponseHandler<FeedbackListData>() {
                override fun success(response: FeedbackListData) {
                    if (!response.list.isEmpty()) {
                        // mData is the adapter's own list, so addData alone updates both
                        processingListAdapter.addData(response.list)
                        page++
                    }
                    //当前页大于总页数时，说明是最后一页，结束加载更多
                    if (response.page > response.count) {
                        processingListAdapter.loadMoreModule.loadMoreEnd()
                    }
                }

                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    // Runs after the base handling and switches the footer to its retry state.
                    processingListAdapter.loadMoreModule.loadMoreFail()
                }

                // a last page or a failure keeps its end or retry footer
                override fun end() {
                    super.end()
                    if (processingListAdapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Loading) processingListAdapter.loadMoreModule.loadMoreComplete()
                }

                override fun begin() {
                    super.begin()
                    // Sets the Loading status before the request, so end can tell whether success
                    // or failed has already moved the footer.
                    processingListAdapter.loadMoreModule.loadMoreToLoading()
                }
            })
    }

    override fun onVisible() {
        super.onVisible()
        // Each time the fragment becomes visible it reloads page 1, which drops any pages appended
        // by load-more.
        initRequest()
    }

    override fun onResume() {
        super.onResume()
        // Resuming likewise reloads page 1 and resets the page counter.
        initRequest()
    }


    companion object {
        /**
         * 这里的方法作用是Activity传值给Fragment
         * 状态1处理中2已回复3全部
         */
        fun newInstance(status: Int): ProcessingListFragment {
            // Status is set on the new instance and read at request time, so it must be in place
            // before the first load.
            val fragment = ProcessingListFragment()
             fragment.status = status
            return fragment
        }
    }
}
