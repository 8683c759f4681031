package com.ixralix.core.domain.math

import kotlin.math.abs
import kotlin.math.pow

/**
 * Arbitrary-magnitude value: `value = mantissa * 10 ^ exponent`, where
 * `mantissa` and `exponent` are stored as a [Double] and a [Long]
 * respectively.  The mantissa magnitude is kept in `[1, 10)` and the exponent
 * absorbs everything the Double format could not reach.
 *
 * Addition drops an operand that is more than 16 orders of magnitude smaller
 * than the other one.
 *
 * Immutable; serialisable as the pair (mantissa, exponent) via
 * [toStorageString] / [parse].
 */
class InfinityValue private constructor(
    val mantissa: Double,
    val exponent: Long,
) : Comparable<InfinityValue> {

    val isZero: Boolean get() = mantissa == 0.0
    val isPositive: Boolean get() = mantissa > 0.0
    val isNegative: Boolean get() = mantissa < 0.0

    /**
     * Lossy projection back to [Double].  Saturates at ±Infinity above the
     * Double range and flushes to zero below it.
     */
    fun toDouble(): Double {
        if (mantissa == 0.0) return 0.0
        if (exponent > MAX_DOUBLE_EXPONENT) return if (mantissa > 0) Double.POSITIVE_INFINITY else Double.NEGATIVE_INFINITY
        if (exponent < MIN_DOUBLE_EXPONENT) return 0.0
        return mantissa * pow10(exponent)
    }

    /**
     * Base-10 logarithm.
     *
     *   log10(0) == -Infinity, log10(negative) == NaN.
     */
    fun log10(): Double = when {
        isZero -> Double.NEGATIVE_INFINITY
        isNegative -> Double.NaN
        else -> kotlin.math.log10(mantissa) + exponent.toDouble()
    }

    // ── Arithmetic ──────────────────────────────────────────────────────────

    operator fun plus(other: InfinityValue): InfinityValue {
        if (isZero) return other
        if (other.isZero) return this
        // Align on the larger exponent; if the smaller operand is more than
        // 16 orders of magnitude down, it cannot influence a double mantissa.
        val (hi, lo) = if (exponent >= other.exponent) this to other else other to this
        val shift = hi.exponent - lo.exponent
        // With a gap of more than 16, the sum is returned unchanged. For example, 1e20 + 1e3 has a
        // shift of 17 and yields 1e20.
        if (shift > SIGNIFICANT_DIGITS) return hi
        // The sum can fall outside [1, 10) or cancel to 0.0. `of` renormalises it, so x - x
        // becomes ZERO.
        val mantissaSum = hi.mantissa + lo.mantissa * pow10(-shift)
        return of(mantissaSum, hi.exponent)
    }

    operator fun minus(other: InfinityValue): InfinityValue = this + (-other)

    operator fun unaryMinus(): InfinityValue =
        if (isZero) ZERO else InfinityValue(-mantissa, exponent)

    operator fun times(other: InfinityValue): InfinityValue {
        if (isZero || other.isZero) return ZERO
        return of(mantissa * other.mantissa, clampExponent(exponent + other.exponent))
    }

    operator fun times(scalar: Double): InfinityValue = this * of(scalar)

    operator fun div(other: InfinityValue): InfinityValue {
        if (other.isZero) return ZERO // dividing by zero yields zero
        if (isZero) return ZERO
        return of(mantissa / other.mantissa, clampExponent(exponent - other.exponent))
    }

    operator fun div(scalar: Double): InfinityValue =
        if (scalar == 0.0) ZERO else this / of(scalar)

    override fun compareTo(other: InfinityValue): Int {
        val s = signum().compareTo(other.signum())
        if (s != 0) return s
        if (signum() == 0) return 0
        val byExponent = exponent.compareTo(other.exponent)
        // For negatives a larger exponent means a smaller value, so -1e5 < -1e3. With equal
        // exponents the signed mantissas compare directly.
        return if (byExponent != 0) {
            if (signum() > 0) byExponent else -byExponent
        } else {
            mantissa.compareTo(other.mantissa)
        }
    }

    private fun signum(): Int = when {
        mantissa > 0 -> 1
        mantissa < 0 -> -1
        else -> 0
    }

    // ── Serialisation ───────────────────────────────────────────────────────

    /**
     * Stable two-field form `mantissa|exponent`, read back by [parse].
     */
    fun toStorageString(): String = if (isZero) "0" else "$mantissa|$exponent"

    /**
     * Short human form via [CombatMath.formatNumber]; beyond the Double range,
     * `∞×<tier> <mantissa>`.
     */
    fun format(): String {
        if (isZero) return "0"
        if (exponent <= MAX_DOUBLE_EXPONENT) {
            val asDouble = toDouble()
            if (!asDouble.isInfinite()) return CombatMath.formatNumber(asDouble)
        }
        val sign = if (isNegative) "-" else ""
        // Beyond the Double range the value is shown as a tier count plus the
        // rebased mantissa: "∞×3 6.3" = 6.3 × 10^(3×308).
        val turned = exponent / INFINITY_TIER_EXPONENT
        val remainder = exponent % INFINITY_TIER_EXPONENT
        val scaledMantissa = abs(mantissa) * pow10(remainder)
        return "${sign}∞×$turned ${CombatMath.formatNumber(scaledMantissa)}"
    }

    override fun equals(other: Any?): Boolean =
        other is InfinityValue && mantissa == other.mantissa && exponent == other.exponent

    override fun hashCode(): Int = mantissa.hashCode() * 31 + exponent.hashCode()

    override fun toString(): String = "InfinityValue(${toStorageString()})"

    companion object {
        val ZERO: InfinityValue = InfinityValue(0.0, 0L)
        val ONE: InfinityValue = of(1.0)

        /** Above this exponent [toDouble] saturates and [format] switches to the ∞ tier form. */
        const val MAX_DOUBLE_EXPONENT: Long = 308L

        /** Exponent span of one ∞ tier in [format]. */
        const val INFINITY_TIER_EXPONENT: Long = 308L

        private const val MIN_DOUBLE_EXPONENT = -308L

        /**
         * Exponent gap beyond which the smaller addend is dropped in [plus].
         */
        private const val SIGNIFICANT_DIGITS = 16L

        /** Exponent bound; keeps exponent sums clear of Long overflow. */
        private const val EXPONENT_CAP: Long = 1_000_000_000_000_000_000L

        // ── Construction ────────────────────────────────────────────────────

        fun of(value: Double): InfinityValue = normalize(value, 0L)
        fun of(value: Long): InfinityValue = normalize(value.toDouble(), 0L)
        fun of(value: Int): InfinityValue = normalize(value.toDouble(), 0L)

        /** `mantissa * 10^exponent`, normalised. */
        fun of(mantissa: Double, exponent: Long): InfinityValue = normalize(mantissa, exponent)

        /**
         * The inverse of `log10(value) = exponent + log10(mantissa)`: an
         * InfinityValue near a given logarithm.
         */
        fun fromLog10(logValue: Double): InfinityValue {
            // Logarithms at or below -308 become ZERO rather than a tiny value.
            if (logValue.isNaN() || logValue <= -MAX_DOUBLE_EXPONENT) return ZERO
            if (logValue.isInfinite()) {
                return if (logValue > 0) InfinityValue(1.0, EXPONENT_CAP) else ZERO
            }
            // floor keeps the mantissa in [1, 10). For example, 2.5 gives 10^2 × 3.16, and -1.5
            // gives 10^-2 × 3.16.
            val exp = kotlin.math.floor(logValue).toLong()
            val mant = 10.0.pow(logValue - exp)
            return of(mant, exp)
        }

        /** Restore a value written by [toStorageString]; anything unparseable is [ZERO]. */
        fun parse(stored: String): InfinityValue {
            val trimmed = stored.trim()
            // "0" is what toStorageString writes for zero.
            if (trimmed.isEmpty() || trimmed == "0") return ZERO
            val bar = trimmed.indexOf('|')
            // A value with no bar, such as "1500.0", is read as a plain Double with exponent 0.
            if (bar < 0) {
                // A bare number without exponent.
                return of(trimmed.toDoubleOrNull() ?: 0.0)
            }
            val mantissa = trimmed.substring(0, bar).toDoubleOrNull() ?: return ZERO
            // An unreadable exponent falls back to 0 and keeps the mantissa, while an unreadable
            // mantissa gives ZERO.
            val exponent = trimmed.substring(bar + 1).toLongOrNull() ?: 0L
            return of(mantissa, exponent)
        }

        // ── Internals ───────────────────────────────────────────────────────

        private fun normalize(rawMantissa: Double, rawExponent: Long): InfinityValue {
            // -0.0 equals 0.0 here, so every zero input maps to the shared ZERO.
            if (rawMantissa == 0.0 || rawMantissa.isNaN()) return ZERO
            if (rawMantissa.isInfinite()) {
                // Represent an overflowing Double without producing an
                // invalid mantissa.
                return InfinityValue(if (rawMantissa > 0) 1.0 else -1.0, EXPONENT_CAP)
            }
            var m = abs(rawMantissa)
            val sign = if (rawMantissa < 0) -1.0 else 1.0
            // Worked example: -2500 with exponent 3 gives m = 2500 and e = 3 + 3 = 6, then m =
            // 2.5, so the result is -2.5 × 10^6.
            var e = rawExponent + kotlin.math.floor(kotlin.math.log10(m)).toLong()
            e = clampExponent(e)
            m /= pow10(kotlin.math.floor(kotlin.math.log10(abs(rawMantissa))).toLong())
            // m is now within ±rounding error of [1, 10); nudge it home.
            if (m >= 10.0) {
                m /= 10.0
                e = clampExponent(e + 1)
            } else if (m < 1.0) {
                m *= 10.0
                e = clampExponent(e - 1)
            }
            return InfinityValue(sign * m, e)
        }

        private fun clampExponent(e: Long): Long =
            e.coerceIn(-EXPONENT_CAP, EXPONENT_CAP)

        /**
         * 10^e, saturating to +Infinity above and flushing to zero below the
         * Double exponent range.
         */
        private fun pow10(e: Long): Double = when {
            e > MAX_DOUBLE_EXPONENT -> Double.POSITIVE_INFINITY
            e < MIN_DOUBLE_EXPONENT -> 0.0
            else -> 10.0.pow(e.toInt())
        }
    }
}
