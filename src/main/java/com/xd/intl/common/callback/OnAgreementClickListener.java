/*
 * Callback receiving one boolean: whether the user agreed to an agreement.
 */
package com.xd.intl.common.callback;

public interface OnAgreementClickListener {
    void onResult(boolean isAgree);
}
