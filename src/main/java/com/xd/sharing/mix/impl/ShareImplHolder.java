/*
 * Final class with no declared fields, methods or behaviour.
 */
package com.xd.sharing.mix.impl;

public final class ShareImplHolder {
}
