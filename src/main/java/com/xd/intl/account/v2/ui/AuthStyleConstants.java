package com.xd.intl.account.v2.ui;

/**
 * 样式
 */
public final class AuthStyleConstants {
}
