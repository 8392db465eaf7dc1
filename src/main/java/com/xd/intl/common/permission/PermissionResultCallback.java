/*
 * Receives the outcome of a runtime permission request as an all-granted flag plus the granted and
 * denied permission names; both lists are declared non-null.
 */
package com.xd.intl.common.permission;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PermissionResultCallback {
    /**
     * 权限申请回调结果
     *
     * @param isAllGranted       是否都同意申请
     *                           true - 所有权限都已经同意授权
     *                           false - 至少有一个权限被拒绝授予
     * @param grantedPermissions 已经同意授权的权限集合
     * @param deniedPermissions  被拒绝授权的权限集合
     */
    void onResult(boolean isAllGranted, @NotNull List<String> grantedPermissions, @NotNull List<String> deniedPermissions);
}
