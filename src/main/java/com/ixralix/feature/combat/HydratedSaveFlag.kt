/*
 * Hands back the given Boolean unchanged as a suspending function.
 */
package com.ixralix.feature.combat

private class HydratedSaveFlag : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = value
}
