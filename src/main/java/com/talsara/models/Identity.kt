/*
 * Data holder for a user's guid, username and names, all nullable.
 */
package com.talsara.models

data class Identity(

        var guid: String?,
        var username: String?,
        var firstName: String?,
        var lastName: String?
)
