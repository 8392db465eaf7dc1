/*
 * What a launched billing flow would give back; the outcome of a purchase comes through
 * PurchaseUpdateResult instead.
 */
package com.xd.intl.payment.entities

class PayResult
