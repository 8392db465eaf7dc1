/*
 * Empty final class; it declares no fields or methods.
 */
package com.xd.sharing.mix.impl.douyin;

public final class DouyinShareHolder {
}
