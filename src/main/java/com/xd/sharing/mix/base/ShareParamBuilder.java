package com.xd.sharing.mix.base;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * 分享参数Builder需要实现的接口规范
 *
 * @param <MODEL>   分享所需要的数据集合
 * @param <BUILDER> Builder类型声明，用于函数中的返回参数
 */
public interface ShareParamBuilder<MODEL extends ISharePlatformParam, BUILDER extends ShareParamBuilder<MODEL, BUILDER>> extends ShareBuilder<MODEL, BUILDER> {

    /**
     * 从已有参数中提取
     *
     * @param model 已有的参数
     */
    @NotNull
    BUILDER readFrom(@Nullable MODEL model);

}
