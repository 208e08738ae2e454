/*
 * This fragment uses the same layout that StatisticalActivity inflates for each pager page, but
 * initView fills nothing in.
 */
package com.galtatra.lehuijiayou.module.me.ui.broker

import android.os.Bundle

import cn.jx.android.base.lazy.BaseLazyFragment_v120

import com.galtatra.lehuijiayou.module.me.R

class StatisticalFragment: BaseLazyFragment_v120(){
    override fun initLayout(): Int {
        return R.layout.lm_fragment_statistical
    }

    override fun initView(savedInstanceState: Bundle?) {
    }


}
