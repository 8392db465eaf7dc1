/*
 * Stand-in for the Xiaohongshu share SDK's settings: logging, clearing the shared copies when a
 * share completes, and the FileProvider authority through which the app reads local media.
 */
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    private boolean enableLog;
    private boolean clearCacheWhenShareComplete;
    private String fileProviderAuthority;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clearCacheWhenShareComplete) {
        this.clearCacheWhenShareComplete = clearCacheWhenShareComplete;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isClearCacheWhenShareComplete() {
        return clearCacheWhenShareComplete;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
