package com.galtatra.lehuijiayou.module.launch

import cn.jx.android.router.annotation.JXRoute
import cn.qhkj.lehuijiayou.api.launch.ILaunchProvider

/** The launch module's provider, routed for ILaunchProvider. */
@JXRoute
class LaunchProvider : ILaunchProvider
