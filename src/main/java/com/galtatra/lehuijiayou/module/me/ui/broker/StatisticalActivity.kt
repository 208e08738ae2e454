/*
 * Builds a statistics screen from the agentInfo response. initView binds a ViewStatusController to
 * layout_group with that request and a subscriber, so fillView runs only once a StatisticalBean
 * arrives. fillView fills the header, today's figures and the team counts, then calls
 * fillSchievement. fillSchievement builds a pager with one pie-chart page per achievement entry
 * and a two-column grid of today's categories. Every figure passes through formatAmount, and
 * nested bean fields are unwrapped with !!, so a missing one throws.
 */
package com.galtatra.lehuijiayou.module.me.ui.broker

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DecimalUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.viewpager.BasePagerAdapter

import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.SettingApi
import com.galtatra.lehuijiayou.module.me.bean.StatisticalBean
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel
import com.galtatra.lehuijiayou.module.me.weight.PieChart
import com.galtatra.lehuijiayou.module.me.weight.PieData

import io.reactivex.Observable

import kotlinx.android.synthetic.main.lm_activity_statistical.*

class StatisticalActivity : BaseActivity(){

    val settingModel by lazy { SettingViewModel(this)}

    override fun initLayout(): Int {
        return R.layout.lm_activity_statistical
    }

    override fun initView(savedInstanceState: Bundle?) {
        title = "\u4ee3\u7406\u7edf\u8ba1"
        // getApiObservable supplies the request and the APISubscriber receives its result; build()
        // is called last, after both are set.
        ViewStatusController().bind(layout_group).setApi(object : ViewStatusController.OnViewDataObservable{
            override fun getApiObservable(): Observable<out Any> {
                return RetrofitManager.getInstance().getApi(SettingApi::class.java).agentInfo()
            }

        }).setApiSub(object: APISubscriber<StatisticalBean>(){
            override fun onNext(t: StatisticalBean) {
                fillView(t)
            }
        }).build()
    }

    fun fillView(t: StatisticalBean){
        ImgLoader.loadImg(ic_head, t.avatar, R.mipmap.bg_default_avatar)
        tv_name.text = t.nickname
        // today and team are force-unwrapped, so a null section or count throws
        // NullPointerException instead of leaving the view blank.
        tv_tdxz.text = formatAmount(t.today!!.people!!.toFloat())
        tv_dds.text = formatAmount(t.today!!.order_num!!.toFloat())
        tv_jyzs.text = formatAmount(t.today!!.order_money!!.toFloat())
        fillSchievement(t)
        tv_y_tdrs.text = formatAmount(t.team!!.total_people!!.toFloat())
        tv_y_tdxz.text = formatAmount(t.team!!.this_month_people!!.toFloat())

    }

    fun fillSchievement(t:StatisticalBean){
        // An empty achievement list hides the whole section, and the pager below then has zero
        // pages.
        ll_jrtj.visibility = if (t.achievement!!.size == 0) View.GONE else View.VISIBLE
        vp_ytj.adapter = object : BasePagerAdapter<String>(){
            override fun onBindView(container: ViewGroup, data: String?, position: Int): View {
                // Pages are inflated with no parent and filled from the t captured by this
                // adapter, so each position reads its own achievement entry.
                val itemView = this@StatisticalActivity.layoutInflater.inflate(R.layout.lm_fragment_statistical, null)
                itemView.findViewById<TextView>(R.id.tv_tj).setText(t.achievement!![position].cate_name)
                itemView.findViewById<TextView>(R.id.tv_mbje).setText(formatAmount(t.achievement!![position].achievement!!.toFloat()))
                itemView.findViewById<TextView>(R.id.tv_syljje).setText(formatAmount(t.achievement!![position].last_month_achievement!!.toFloat()))
                itemView.findViewById<TextView>(R.id.tv_byljje).setText(formatAmount(t.achievement!![position].this_month_achievement!!.toFloat()))
                itemView.findViewById<TextView>(R.id.tv_ratio).text = t.achievement!![position].ratio
                val dataList = ArrayList<PieData>()

                // ratio minus its last character is the percentage value
                val f = (100- t.achievement!![position].ratio!!.substring(0, t.achievement!![position].ratio!!.length -1 ).toFloat())
                // The red slice is the parsed ratio and is added first; the grey slice is the
                // remainder f.
                dataList.add(PieData("","",t.achievement!![position].ratio!!.substring(0, t.achievement!![position].ratio!!.length -1 ).toFloat(), Color.parseColor("#FFEB3D3D")))
                dataList.add(PieData("","", f, Color.parseColor("#FFE1E1E1")))

                itemView.findViewById<PieChart>(R.id.pc_percentage).setData(dataList,1)
                return itemView
            }

            // The page count follows achievement.size, so every position passed to onBindView is a
            // valid index.
            override fun getCount(): Int {
                return t.achievement!!.size
            }
        }
        // Up to three pages on each side stay alive, so nearby charts are not rebuilt when
        // swiping.
        vp_ytj.offscreenPageLimit = 3

        rv_tj.layoutManager = GridLayoutManager(mContext, 2)
        // The grid lists today's cate entries two per row, and each cell shows the money formatted
        // by formatAmount and the category name.
        rv_tj.adapter = object : BaseRecyclerAdapter<StatisticalBean.TodayBean.CateBean>(R.layout.lm_item_activity_statistical, t.today!!.cate){
            override fun onBindHolder(holder: BaseViewHolder, data: StatisticalBean.TodayBean.CateBean?, position: Int) {
                // A null item or a null order_money throws here.
                holder.setText(R.id.tv_je, formatAmount(data!!.order_money!!))
                        .setText(R.id.tv_name, data.cate_name)
            }
        }

    }



    /** Formats with two decimals; values from 10000 up are shown in units of 10000 with a "W" suffix. */
    fun formatAmount(amount :Float): String{
        // Worked example: 12345 is divided to 1.2345 before two-decimal formatting, then "W" is
        // appended; 9999 is formatted unchanged.
        return if (amount >= 10000){
            DecimalUtil.getTwoScaleValue(amount/10000) + "W"
        } else
            DecimalUtil.getTwoScaleValue(amount)
    }

}
