/*
 * Immutable record of one listed entry: name, package, image URL, counts, time.
 */
package com.app.lib.view

data class AdItem(
    val name: String,
    val pac: String,
    val url: String,
    val dl: Int,
    val like: Int,
    val time: Long)
