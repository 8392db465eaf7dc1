/*
 * The line object of XDConfig.json (read by the third-party login and share modules).
 */
package com.xd.intl.common.entities;

import java.io.Serializable;

public class LineConfig implements Serializable {
}
