/*
 * The tiktok object of XDConfig.json (read by the share module).
 */
package com.xd.intl.common.entities;

import java.io.Serializable;

public class TikTokConfig implements Serializable {
}
