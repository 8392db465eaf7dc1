/*
 * The google object of XDConfig.json (read by the third-party login module).
 */
package com.xd.intl.common.entities;

import java.io.Serializable;

public class GoogleConfig implements Serializable {
}
