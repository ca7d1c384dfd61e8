/*
 * Adapts AccountIdentityParser to RxJava's Function for use in map operators.
 */
package com.talsara.handlers

import com.talsara.models.Identity
import io.reactivex.functions.Function

internal object AccountIdentityMapper: Function<String, Identity> {

    override fun apply(t: String): Identity {
        return AccountIdentityParser.invoke(t)
    }
}
