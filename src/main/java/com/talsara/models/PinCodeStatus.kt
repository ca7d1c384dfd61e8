/*
 * Kids-mode flags: a PIN is needed when kidsModePIN is set, unless kidsModeIgnore is both present
 * and true.
 */
package com.talsara.models

data class PinCodeStatus(
        var kidsModePIN: Boolean = false,
        var kidsModeIgnore: Boolean = false,
        var kidsModeIgnorePresent: Boolean = false
) {


    fun needPINRequest(): Boolean {
        return (!kidsModeIgnorePresent || !kidsModeIgnore) && kidsModePIN
    }


}
