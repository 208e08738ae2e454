/*
 * Builds the home screen. It shows up to four service entries, a banner carousel and a rotating
 * notice line, and it opens other screens when these are tapped. initView sets up the banner,
 * registers the clickable views and starts getApiData. getApiData sends three separate requests
 * through HomeModel, and their callbacks fill homeBeanList, the banner adapter and noticeList.
 * Notices rotate through handler, which keeps the current index in ll_home_notice.tag. onPause
 * stops the rotation and onResume restarts it from the stored index.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.viewpager.BasePagerAdapter
import cn.jx.android.widget.viewpager.MarkPagerController
import cn.qhkj.lehuijiayou.api.me.IMeProvider

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.bean.Banner
import com.galtatra.lehuijiayou.module.home.bean.HomeBean
import com.galtatra.lehuijiayou.module.home.bean.Notice
import com.galtatra.lehuijiayou.module.home.vm.HomeModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.lh_fragment_home.*

/**
 * 主页
 */
class HomeFragment : BaseLazyFragment_v120() {

    // Created on first use with activity!!, so it must first be touched while the fragment is
    // attached; initView's getApiData(true) is the first use.
    val homeModel: HomeModel by lazy {
        HomeModel(activity!!)
    }

    companion object {
        /**
         * Puts the tag into the arguments under "TAG"; nothing in this class reads it back.
         */
        fun getInstance(tag: String): Fragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initLayout(): Int {
        return R.layout.lh_fragment_home
    }

    // Set in fillBanner; the banner callback reaches it through ?. so a missing adapter is
    // skipped.
    var bannerAdapter: BasePagerAdapter<Banner>? = null

    override fun initView(savedInstanceState: Bundle?) {
        addClickViews(
            R.id.ic_home_menu_s1,
            R.id.ic_home_menu_s2,
            R.id.ic_home_menu_s3,
            R.id.ic_home_menu_s4,
            R.id.ic_home_jyyd_dd,
            R.id.ic_home_jyyd_xszn,
            R.id.ic_home_jyyd_yqhy,
            R.id.ll_home_notice_group
        )

        fillBanner()


        // Pull-to-refresh reloads everything with isLoading false, while the first load passes
        // true; that flag goes only to HomeModel.recom.
        srl_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getApiData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })


        // Load-more is switched off, so the empty onLoadMore is never used.
        srl_refresh.setEnableLoadMore(false)
        getApiData(true)
    }


    //填充banner
    fun fillBanner() {
        // Keeps a 345:125 ratio against the screen width minus 30dp. For example, width 1080px at
        // density 3 gives (1080 - 90) * 125 / 345 ≈ 358.7, so the height is 358px.
        vp_home_banner.layoutParams.height =
            ((DeviceUtil.getWight(mContext) - 30 * DeviceUtil.getDensity(mContext)) * 125 / 345f).toInt()
        vp_home_banner.requestLayout()

        bannerAdapter = object : BasePagerAdapter<Banner>() {
            override fun onBindView(container: ViewGroup, data: Banner?, position: Int): View {
                val inageView = RoundImageView(mContext)
                inageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                inageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_img))
                inageView.setCornerRadius((10 * DeviceUtil.getDensity(mContext)).toInt())
                // A null item loads an empty url, so only the bg_img background colour shows.
                ImgLoader.loadImg(inageView, data?.image ?: "", 0)

                // A click opens the link in CommWebActivity only for a non-empty jump_url starting
                // with "http"; any other banner gets no click handler.
                if (data != null && !StringUtil.isEmpty(data.jump_url)) {
                    if (data.jump_url!!.startsWith("http")) {
                        inageView.setOnClickListener {
                            val intent = Intent(mContext, CommWebActivity::class.java)
                            intent.putExtra("web_url", data.jump_url)
                            startActivity(intent)
                        }
                    }
                }
                return inageView
            }

            override fun getCount(): Int {
                // Never reports fewer than one page, so with no banners one page is still built;
                // onBindView accepts a null item for this case.
                return Math.max(super.getCount(), 1)
            }
        }
        vp_home_banner.adapter = bannerAdapter

        // Binds the indicator marks in ll_home_banner to the pager, using the selected and
        // unselected images.
        MarkPagerController().bindView(vp_home_banner, ll_home_banner)
            .bindMarkRes(R.mipmap.lh_ic_home_banner_select, R.mipmap.lh_ic_home_banner_unselect)
            .setRun(true).Build()

    }


    // Holds the latest recom result; onClick reads indexes 0 to 3 from it, one per service entry.
    val homeBeanList: MutableList<HomeBean> = ArrayList()

    //请求网络
    fun getApiData(isLoading: Boolean) {
        homeModel.recom(isLoading, object : APISubscriber<MutableList<HomeBean>>() {
            override fun onNext(t: MutableList<HomeBean>) {
                // Replaces the old contents, so the list always matches the last response.
                homeBeanList.clear()
                homeBeanList.addAll(t)

                // Both this callback and the banner callback end the refresh, so whichever
                // response arrives first stops the indicator.
                srl_refresh.finishRefresh()
                // All four entries are hidden first so a shorter list leaves no stale ones. For
                // example, two items show s1 and s2 only.
                ic_home_menu_s1.visibility = View.GONE
                ic_home_menu_s2.visibility = View.GONE
                ic_home_menu_s3.visibility = View.GONE
                ic_home_menu_s4.visibility = View.GONE

                if (t.size > 0) {
                    ic_home_menu_s1.visibility = View.VISIBLE
                    ic_home_menu_s1.findViewById<TextView>(R.id.tv_item_yzfw_title).text = t[0].title
                    ic_home_menu_s1.findViewById<TextView>(R.id.tv_item_yzfw_tips).text =
                        t[0].description
                }
                if (t.size > 1) {
                    ic_home_menu_s2.visibility = View.VISIBLE
                    ic_home_menu_s2.findViewById<TextView>(R.id.tv_item_yzfw_title).text = t[1].title
                    ic_home_menu_s2.findViewById<TextView>(R.id.tv_item_yzfw_tips).text =
                        t[1].description
                    // Only s2 changes its background; s1 keeps its layout defaults and s3 and s4
                    // change just their icon.
                    ic_home_menu_s2.findViewById<ImageView>(R.id.iv_bg1)
                        .setImageResource(R.mipmap.lh_bg_home_yqfw_type1)
                    ic_home_menu_s2.findViewById<ImageView>(R.id.iv_ic1)
                        .setImageResource(R.mipmap.lh_bg_home_yzfw_jcfw)
                }
                if (t.size > 2) {
                    ic_home_menu_s3.visibility = View.VISIBLE
                    ic_home_menu_s3.findViewById<TextView>(R.id.tv_item_yzfw_title).text = t[2].title
                    ic_home_menu_s3.findViewById<TextView>(R.id.tv_item_yzfw_tips).text =
                        t[2].description
                    ic_home_menu_s3.findViewById<ImageView>(R.id.iv_ic1)
                        .setImageResource(R.mipmap.lh_bg_home_yzfw_jyfw)
                }
                if (t.size > 3) {
                    ic_home_menu_s4.visibility = View.VISIBLE
                    ic_home_menu_s4.findViewById<TextView>(R.id.tv_item_yzfw_title).text = t[3].title
                    ic_home_menu_s4.findViewById<TextView>(R.id.tv_item_yzfw_tips).text =
                        t[3].description
                    ic_home_menu_s4.findViewById<ImageView>(R.id.iv_ic1)
                        .setImageResource(R.mipmap.lh_bg_home_yzfw_qsff)
                }
            }
        })

        homeModel.banner(1, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {

                // Ends the refresh even if recom has not yet answered.
                srl_refresh.finishRefresh()
                bannerAdapter?.setNewData(t)
            }
        })

        homeModel.notice(object : APISubscriber<List<Notice>>() {
            override fun onNext(t: List<Notice>) {
                noticeList.clear()
                noticeList.addAll(t)
                // Start showing notices from the first one after each load, in place of the
                // rotation already queued.
                handler.removeMessages(0)
                fillNotice(0)
            }
        })
    }


    // Filled by the notice callback; fillNotice and the handler index into it.
    val noticeList: MutableList<Notice> = ArrayList()

    // Expects index to be within noticeList. Each call shows one notice, stores its index in the
    // tag and queues one rotation message after 5000 ms.
    fun fillNotice(index: Int) {
        // With no notices, the line is not shown and nothing is queued, so the rotation stops.
        if (noticeList.size == 0) {
            return
        }
        ll_home_notice.setVisibility(View.VISIBLE)
        tv_home_notice_content.text = UiUtil.loadHtmlL(noticeList[index].content)
        ll_home_notice.tag = index
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    // 轮播下一条公告
    val handler: Handler = object : Handler() {
        // Moves to the next notice and wraps to the first. For example, with 3 notices, tag 2
        // becomes 3, which equals the size, so it goes back to 0.
        override fun handleMessage(msg: Message) {
            // The synthetic view is null once the layout is gone, so a late message does nothing.
            if (null == ll_home_notice) {
                return
            }
            var position: Int = ll_home_notice.tag as Int
            position++;
            if (position == noticeList.size) {
                position = 0
            }
            fillNotice(position)
        }
    };

    // Passed unchanged to InvitCodeActivity as the "tag" extra.
    var invitocdeUrl: String? = ""

    override fun onClick(v: View?) {
        super.onClick(v)


        // Each service entry is visible only when homeBeanList has that many items, so its index
        // here has a matching item.
        when (v?.id) {
            // 服务1
            R.id.ic_home_menu_s1 -> {
                val intent = Intent(mContext, ServiceInfoActivity::class.java)
                intent.putExtra("id", homeBeanList[0].id)
                startActivity(intent)
            }
            // 服务2
            R.id.ic_home_menu_s2 -> {
                val intent = Intent(mContext, ServiceInfoActivity::class.java)
                intent.putExtra("id", homeBeanList[1].id)
                startActivity(intent)
            }
            // 服务3
            R.id.ic_home_menu_s3 -> {
                val intent = Intent(mContext, ServiceInfoActivity::class.java)
                intent.putExtra("id", homeBeanList[2].id)
                startActivity(intent)
            }
            // 服务4
            R.id.ic_home_menu_s4 -> {
                val intent = Intent(mContext, ServiceInfoActivity::class.java)
                intent.putExtra("id", homeBeanList[3].id)
                startActivity(intent)
            }

            // 我的订单
            R.id.ic_home_jyyd_dd -> {
                // The order list belongs to another module and is reached through the IMeProvider
                // that JXRouter returns.
                JXRouter.getInstance().navigation(IMeProvider::class.java)
                    .startOrderList(mContext, null)
            }

            // 新手指南
            R.id.ic_home_jyyd_xszn -> {
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "新手指南")
                // This web page is chosen by web_tag_key, not by a url.
                intent.putExtra("web_tag_key", "2")
                startActivity(intent)
            }
            // 邀请好友
            R.id.ic_home_jyyd_yqhy -> {
                val intent = Intent(mContext, InvitCodeActivity::class.java)
                intent.putExtra("tag", invitocdeUrl)
                startActivity(intent)
            }

            R.id.ll_home_notice_group -> {
                startActivity(Intent(mContext, NoticeActivity::class.java))
            }
        }
    }


    // 恢复公告轮播并更新用户数据
    override fun onResume() {
        super.onResume()
        // The tag is null until a notice has been shown, and then no rotation restarts. Otherwise
        // the rotation resumes at the notice shown before the pause.
        val position = ll_home_notice.tag
        if (position != null) {
            fillNotice(position as Int)
        }

        // The fetched user replaces the stored one. The stored user's token is copied onto it
        // first so the session token is kept, and it becomes null if no user was stored.
        homeModel.userInfo(object : APISubscriber<UserBean.User>() {
            override fun onNext(t: UserBean.User) {
                val user = UserHelper.getInstance().user
                t.token = user?.token
                UserHelper.getInstance().user = t
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Drops every queued rotation message, so notices do not advance while the fragment is
        // paused.
        handler.removeCallbacksAndMessages(null);
    }

}
