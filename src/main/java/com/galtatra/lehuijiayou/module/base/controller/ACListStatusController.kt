package com.galtatra.lehuijiayou.module.base.controller

import cn.jx.android.controller.ViewStatusController
import cn.jx.android.widget.IDataAdapter
import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A ViewStatusController for a paged list in a SmartRefreshLayout (also the view the status stubs
 * cover). The api reads [page]: build() and pull-to-refresh load page 1 and replace the list,
 * load-more loads page + 1 and appends. A result is a PageData (its data is the page) or a plain
 * List (the whole list). No more load-more once current_page >= last_page, a page comes back
 * empty, or the result is a plain List. An empty page 1 shows the empty stub. On an error the
 * refresh / load-more is finished and the page goes back to what it was. Results and errors also
 * go to the subscriber.
 */
class ACListStatusController : ViewStatusController() {

    /** The page being loaded (or last loaded), from 1. */
    var page = 1

    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mAdapter: IDataAdapter<Any?>? = null

    private var isLoadMore = false
    /** Loads started by the layout's own gestures show no loading stub. */
    private var isGesture = false
    /**
     * Holds the page from before the current load, so a failure can restore it.
     */
    private var lastPage = 1

    fun bind(refreshLayout: SmartRefreshLayout): ACListStatusController {
        super.bind(refreshLayout)
        mRefreshLayout = refreshLayout
        refreshLayout.setOnRefreshListener {
            // Stays true until the next build() call, so later loads keep hiding the loading stub.
            isGesture = true
            load(false)
        }
        refreshLayout.setOnLoadMoreListener {
            isGesture = true
            load(true)
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun bindList(adapter: IDataAdapter<*>?): ACListStatusController {
        // Unchecked: results are added as they come, so the adapter's item type must match what
        // the api returns.
        mAdapter = adapter as IDataAdapter<Any?>?
        return this
    }

    override fun build() {
        isGesture = false
        load(false)
    }

    private fun load(more: Boolean) {
        // Saved before page changes. For example, if a load-more of page 4 fails, page goes back
        // to 3.
        lastPage = page
        isLoadMore = more
        if (more) {
            page++
        } else {
            page = 1
            // Refresh clears the no-more-data state left by an earlier last page.
            mRefreshLayout?.resetNoMoreData()
        }
        // super.build runs the api, which reads page, so page must be set before this call.
        super.build()
    }

    override fun showStatus(status: Int) {
        // Only the loading stub is skipped. Empty, error and content stubs still show.
        if (status == STATUS_LOADING && (isGesture || isLoadMore)) {
            return
        }
        super.showStatus(status)
    }

    override fun onResult(result: Any) {
        val list: List<Any?>?
        val end: Boolean
        when (result) {
            is PageData<*> -> {
                list = result.data
                // current_page 3 with last_page 3 ends load-more, and so does an empty page.
                end = list.isNullOrEmpty() || result.current_page >= result.last_page
            }
            is List<*> -> {
                list = result
                end = true
            }
            else -> {
                list = null
                end = true
            }
        }
        if (isLoadMore) {
            mAdapter?.addData(list)
            if (end) mRefreshLayout?.finishLoadMoreWithNoMoreData() else mRefreshLayout?.finishLoadMore()
            showContent()
        } else {
            mAdapter?.setNewData(list)
            if (end) mRefreshLayout?.finishRefreshWithNoMoreData() else mRefreshLayout?.finishRefresh()
            // A result that is neither PageData nor List shows the content view, not the empty
            // stub.
            if (list.isNullOrEmpty() && (result is PageData<*> || result is List<*>)) {
                showStatus(STATUS_EMPTY)
            } else {
                showContent()
            }
        }
        // The subscriber is told after the list and layout are updated.
        mApiSub?.onNext(result)
    }

    override fun onFailed(code: Int, msg: String?, t: Throwable?) {
        // Restores the page first, so the next load-more asks for the same page again.
        page = lastPage
        if (isLoadMore) {
            mRefreshLayout?.finishLoadMore(false)
        } else {
            mRefreshLayout?.finishRefresh(false)
        }
        // After a failed load-more the list is usually non-empty, so only the subscriber hears
        // about it.
        if (mAdapter?.data.isNullOrEmpty()) {
            // Nothing listed: the error stub takes the list's place.
            super.onFailed(code, msg, t)
        } else {
            // The list stays; the error only goes to the subscriber.
            mApiSub?.onError(code, msg, t)
        }
    }
}
