package com.xd.intl.common.entities

import com.xd.intl.common.XDConfig

/**
 * Desc:上传配置对象包装类
 */
data class UploadConfigWrapper (val xdConfig: XDConfig)
