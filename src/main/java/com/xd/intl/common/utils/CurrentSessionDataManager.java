/*
 * What this session knows about the player: the current region and the device's guest id.
 */
package com.xd.intl.common.utils;

import com.xd.intl.common.bean.XDGRegionInfo;

public class CurrentSessionDataManager {
    private static final CurrentSessionDataManager instance = new CurrentSessionDataManager();
    private XDGRegionInfo currentRegionInfo;

    public static CurrentSessionDataManager getInstance() {
        return instance;
    }

    public void setCurrentRegionInfo(XDGRegionInfo regionInfo) {
        currentRegionInfo = regionInfo;
    }

    public XDGRegionInfo getCurrentRegionInfo() {
        return currentRegionInfo;
    }

    public String getGuestUniqueID() {
        return GUIDHelper.getGUID();
    }
}
