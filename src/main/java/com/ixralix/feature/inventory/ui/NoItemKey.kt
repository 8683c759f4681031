/*
 * Content-type function that returns null for every item it is given.
 */
package com.ixralix.feature.inventory.ui

internal object NoItemKey : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? = null
    }
