/*
 * Server-side settings of the SDK: which accounts a user may bind and unbind.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TDSConfig {
    public static class BindEntriesConfig implements Serializable {
        @SerializedName("entry_name")
        public String entryName;
        @SerializedName("can_bind")
        public boolean canBind;
        @SerializedName("can_unbind")
        public boolean canUnbind;
    }
}
