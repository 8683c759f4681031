/*
 * Supplies the wall-clock time in milliseconds as a plain function value.
 */
package com.ixralix.feature.combat

private object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
