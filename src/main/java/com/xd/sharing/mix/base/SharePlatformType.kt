/*
 * The platforms a share can go to, each with the integer code the engine and the Unity bridge
 * pass in.
 */
package com.xd.sharing.mix.base

enum class SharePlatformType(val type: Int) {
    WeChat(0),
    QQ(1),
    Weibo(2),
    DouYin(3),
    XHS(4),
    TapTap(5),
    TikTok(6),
    Facebook(7),
    Instagram(8),
    Line(9),
    Twitter(10)
}
