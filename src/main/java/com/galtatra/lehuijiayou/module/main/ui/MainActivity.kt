/*
 * Hosts the app's three main tabs, home, station and me, each fetched as a fragment from its
 * router provider and shown in a pager that a radio group switches without animation. On every
 * resume it checks the logged-in user's mobile number and, if it is empty, shows a dialog that
 * only its two buttons can close. Back presses use a two-second window kept by isExit and a Timer,
 * and onDestroy cancels that Timer.
 */
package com.galtatra.lehuijiayou.module.main.ui

import android.content.DialogInterface
import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.lazy.BaseLazyFragmentPagerAdapter
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.router.JXRouter
import cn.jx.android.util.AppUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.viewpager.TabViewPager
import cn.qhkj.lehuijiayou.api.home.IHomeProvider
import cn.qhkj.lehuijiayou.api.me.IMeProvider
import cn.qhkj.lehuijiayou.api.station.IStationProvider
import cn.qhkj.lehuijiayou.api.user.IUserProvider

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.user.R

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    // Set on the main thread by a first back press and cleared from the Timer's own thread 2000 ms
    // later.
    private var isExit = false
    private val tExit = Timer()


    override fun initView(savedInstanceState: Bundle?) {
        val fragmentView: MutableList<Fragment> = mutableListOf()
        // Order of adds fixes page indices: home is 0, station 1, me 2, which the radio listener
        // below relies on.
        fragmentView.add(JXRouter.getInstance().navigation(IHomeProvider::class.java).getHomeFragment())
        fragmentView.add(JXRouter.getInstance().navigation(IStationProvider::class.java).getStationFragment())
        fragmentView.add(JXRouter.getInstance().navigation(IMeProvider::class.java).getMeFragment())
        if (fragmentView.size == 0) {
            finish()
        }
        tvp_main.adapter = BaseLazyFragmentPagerAdapter(supportFragmentManager, fragmentView, null)
        // Ids other than the three listed are ignored; false switches pages without a
        // smooth-scroll animation.
        rg_main_group.setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                R.id.rb_main_home -> tvp_main.setCurrentItem(0, false)
                R.id.rb_main_message -> tvp_main.setCurrentItem(1, false)
                R.id.rb_main_me -> tvp_main.setCurrentItem(2, false)
            }
        }
        // Posted so it runs after the pager is laid out; with three pages a limit of 3 covers
        // every other page from any position.
        tvp_main.post {
            tvp_main.offscreenPageLimit = fragmentView.size
        }
    }

    override fun onResume() {
        super.onResume()
        // Running the check on each resume means returning from the binding screen re-checks the
        // number.
        bindMobile()
    }

    fun bindMobile() {
        // The non-null assertion throws if UserHelper holds no user, so this screen expects a
        // logged-in user.
        val bean: UserBean.User = UserHelper.getInstance().user!!
        if (!StringUtil.isEmpty(bean.mobile)) {
            return
        }

        // The positive button keeps this activity open, so the next onResume shows the dialog
        // again if the number is still empty; the negative button opens login and finishes this
        // screen.
        val dialog = AppDialog.Builder(mContext)
            .setMessage("请先绑定手机号！")
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("去绑定", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                JXRouter.getInstance().navigation(IMeProvider::class.java).bindMobile(mContext, null)
            })
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                JXRouter.getInstance().navigation(IUserProvider::class.java).startToLogin(mContext, null)
                finish()
            }).create()

        // Together with setCanceledOnTouchOutside(false), neither back nor an outside tap closes
        // the dialog.
        dialog.setCancelable(false)
        dialog.show()
    }


    // A second back press within two seconds sends the app to the home screen.
    override fun onBackPressed() {
        // super is never called, so back never finishes this activity. Example: press at 0 ms sets
        // the flag; a press at 1500 ms goes home; a press at 2500 ms finds the flag reset and
        // starts a new window.
        if (!isExit) {
            isExit = true
            val task = object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }
            tExit.schedule(task, 2000)
        } else {
            AppUtil.startToHome(mContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the Timer's thread, which would otherwise outlive this screen.
        tExit.cancel()
    }
}
