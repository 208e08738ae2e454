package com.galtatra.lehuijiayou.module.launch

import cn.jx.android.router.annotation.JXRoute
import cn.qhkj.lehuijiayou.api.launch.ILaunchProvider

/**
 * Named for ILaunchProvider by the route table SJXRouter$$app; nothing calls it.
 */
@JXRoute
class LaunchProvider : ILaunchProvider
