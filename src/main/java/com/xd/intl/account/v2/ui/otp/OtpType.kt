/*
 * What an OTP dialog is for: logging in, binding or unbinding an email or a phone number.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface OtpType
