/*
 * Adapts AccountLanguagesParser to RxJava's Function so streams can map XML to languages.
 */
package com.talsara.handlers

import com.talsara.models.Language
import io.reactivex.functions.Function

internal object AccountLanguagesMapper: Function<String, List<Language>> {

    override fun apply(t: String): List<Language> {
        return AccountLanguagesParser.invoke(t)
    }

}
