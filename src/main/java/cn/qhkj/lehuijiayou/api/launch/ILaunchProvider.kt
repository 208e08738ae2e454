package cn.qhkj.lehuijiayou.api.launch

import cn.jx.android.router.IJXProvider

/** The launch module's provider interface. */
interface ILaunchProvider : IJXProvider
