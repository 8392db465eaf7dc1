/*
 * The SDK's two regions; the config's region_type is compared with the type name.
 */
package com.xd.intl.common.base;

public enum RegionType {
    CN("CN"),
    Global("Global");

    private final String typeName;

    RegionType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
