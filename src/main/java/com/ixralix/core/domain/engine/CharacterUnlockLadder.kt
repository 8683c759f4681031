package com.ixralix.core.domain.engine

import kotlin.ranges.coerceAtMost

/**
 * Escada de desbloqueio de personagens pelo estagio maximo lifetime.
 *
 * O personagem 1 ja comeca disponivel; cada personagem seguinte exige 10x o
 * estagio do anterior, comecando em 100 para o personagem 2. Valores que
 * passariam de [Long.MAX_VALUE] saturam.
 */
object CharacterUnlockLadder {

    /** Personagens que ja comecam disponiveis. */
    const val FREE_CHARACTERS = 1

    /** Teto de degraus calculados. */
    private const val MAX_RUNGS = 64

    /**
     * Estagio maximo lifetime necessario para liberar o personagem [ordinal]
     * (1-based; o personagem 1 eh gratis -> 0L).
     *  ordinal k -> 100 * 10^(k-2): 100, 1000, 10000, ...
     * Satura em [Long.MAX_VALUE] em vez de estourar.
     */
    fun requiredLifetimeStageFor(ordinal: Int): Long {
        if (ordinal <= 1) return 0L
        val step = 10L
        var stage = 100L
        // Runs ordinal - 2 multiplications, so ordinal 4 gives 100 * 10 * 10 = 10000. The
        // MAX_RUNGS cap keeps huge ordinals from looping long, though saturation comes much
        // sooner.
        repeat((ordinal - 1 - 1).coerceAtMost(MAX_RUNGS)) {
            // Checked before multiplying, so stage * 10 never overflows a Long.
            if (stage > Long.MAX_VALUE / step) return Long.MAX_VALUE
            stage *= step
        }
        return stage
    }

    /** O personagem [ordinal] ja foi desbloqueado com o progresso lifetime pedido? */
    fun isUnlocked(ordinal: Int, lifetimeMaxStage: Int): Boolean =
        requiredLifetimeStageFor(ordinal) <= lifetimeMaxStage.toLong()

    /**
     * Quantos personagens ja estao liberados pelo estagio maximo lifetime. O
     * padrao eh sempre liberado; a contagem sobe enquanto o proximo ordinal
     * estiver liberado, ate MAX_RUNGS + 1.
     */
    fun unlockedCharacterCount(lifetimeMaxStage: Int): Int {
        var count = FREE_CHARACTERS
        // lifetimeMaxStage is an Int. Ordinal 10 needs 10^10, which is above Int.MAX_VALUE, so the
        // count stops at 9 well before the rung cap. A negative stage leaves it at 1.
        while (count < MAX_RUNGS + 1 && isUnlocked(count + 1, lifetimeMaxStage)) {
            count++
        }
        return count
    }
}
