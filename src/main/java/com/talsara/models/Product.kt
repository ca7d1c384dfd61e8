/*
 * Record of product name, URL and country; every field is required.
 */
package com.talsara.models

data class Product(var product: String,
                   var url: String,
                   var country: String)
