/*
 * Adapts the converter to RxJava's Function, so each mapped string also replaces the current
 * account.
 */
package com.talsara.handlers

import com.talsara.models.Account
import io.reactivex.functions.Function

internal class AccountDetailsMapper(
        private val converter: AccountDetailsConverter): Function<String, Account> {

    override fun apply(t: String): Account = converter.invoke(t)
}
