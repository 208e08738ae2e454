package cn.qhkj.lehuijiayou.api.launch

import cn.jx.android.router.IJXProvider

/**
 * Named by the route table SJXRouter$$app; nothing calls it, so it has no members.
 */
interface ILaunchProvider : IJXProvider
