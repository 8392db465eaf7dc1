package com.xd.intl.account.v2.ui;

/**
 * 窗口
 */
public final class AuthWindowConstants {
}
