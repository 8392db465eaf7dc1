/*
 * The appsflyer object of XDConfig.json (read by the third-party tracking module).
 */
package com.xd.intl.common.entities;

import java.io.Serializable;

public class AppsFlyerConfig implements Serializable {
}
