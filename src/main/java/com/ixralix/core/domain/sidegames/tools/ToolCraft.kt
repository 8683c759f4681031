package com.ixralix.core.domain.sidegames.tools

import com.ixralix.core.domain.buffs.BuffSource

/**
 * Quote and produce a crafted tool. Pure: no clock (the caller passes
 * `nowEpochMs`).
 */
object ToolCraft {

    /**
     * @return [Result.success] the affordable quote, or [Result.failure]
     *     carrying a [ToolCraftRefusalException] with the
     *     [ToolCraftRefusal].
     */
    fun quote(request: ToolCraftRequest, ctx: ToolCraftContext): Result<ToolCraftQuote> {
        // Checked first, so a starter tier is refused as needing no craft even when it is above
        // the unlocked tier.
        if (request.tier.isStarter) {
            return refuse(ToolCraftRefusal.StarterNeedsNoCraft(request.kind))
        }
        if (request.tier > ctx.unlockedTier) {
            return refuse(ToolCraftRefusal.TierNotUnlocked(request.tier, ctx.unlockedTier))
        }
        // Only a meal buff still active at the context's time counts, so an expired one refuses
        // the craft.
        val mealIsLive = ctx.buffs
            .active(ctx.nowEpochMs)
            .any { it.source == BuffSource.MEAL }
        if (!mealIsLive) {
            return refuse(ToolCraftRefusal.NoActiveMealEffect)
        }
        if (!ctx.materialsAffordable) {
            return refuse(ToolCraftRefusal.MaterialsUnaffordable(ctx.materials))
        }
        // Holding exactly the cost passes. Materials are checked first, so lacking both reports
        // materials.
        if (ctx.goldHeld < ctx.goldCost) {
            return refuse(ToolCraftRefusal.GoldShort(ctx.goldCost, ctx.goldHeld))
        }
        return Result.success(
            ToolCraftQuote(
                request = request,
                materials = ctx.materials,
                goldCost = ctx.goldCost,
            ),
        )
    }

    /** Realize a craft job as a crafted tool held by the requesting character. */
    fun produce(request: ToolCraftRequest): ToolInstance =
        ToolInstance(
            kind = request.kind,
            tier = request.tier,
            origin = ToolOrigin.CRAFTED,
            assignedCharacterId = request.characterId,
        )

    private fun refuse(r: ToolCraftRefusal): Result<Nothing> =
        Result.failure(ToolCraftRefusalException(r))
}
