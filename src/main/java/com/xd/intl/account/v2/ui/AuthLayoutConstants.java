package com.xd.intl.account.v2.ui;

/**
 * 布局
 */
public final class AuthLayoutConstants {
}
