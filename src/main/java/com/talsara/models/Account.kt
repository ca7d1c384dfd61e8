/*
 * Mutable record of one account's identity, name, address, phone, affiliate and trial fields, all
 * plain strings, plus a list of entitlements.
 */
package com.talsara.models

/**
 * Every property has a default, so an Account can be built with no arguments and filled in later.
 */
data class Account(
    var guid: String = "",
    var accountNumber: String = "",
    var accountState: String = "",
    var firstName: String = "",
    var middleName: String = "",
    var lastName: String = "",
    var address1: String = "",
    var address2: String = "",
    var city: String = "",
    var state: String = "",
    var zip: String = "",
    var country: String = "",
    var homePhone: String = "",
    var affiliateCode: String = "",
    var isTrialEligible: String = "",
    var entitlements: ArrayList<String> = arrayListOf()
)
