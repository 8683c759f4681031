package com.ixralix.core.graphics.lpc

/**
 * One frame of an attack tier's sequence: the [animation] sheet to draw and its 0-based [column].
 */
data class LpcFrameCode(val animation: String, val column: Int) {
    companion object {
        /**
         * Decodes a sequence entry written `row:column`, where row indexes the manifest's
         * [rowNames]: with rowNames [walk, slash], "1:3" is slash column 3. Null when the entry is
         * malformed or its row is not in [rowNames].
         */
        fun parse(code: String, rowNames: List<String>): LpcFrameCode? {
            val row = code.substringBefore(':').toIntOrNull() ?: return null
            val column = code.substringAfter(':', "").toIntOrNull() ?: return null
            return rowNames.getOrNull(row)?.let { LpcFrameCode(it, column) }
        }
    }
}
