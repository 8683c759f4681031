package com.ixralix.core.graphics.lpc

/**
 * Attribution for the bundled LPC sheets, parsed from the credits CSV ([LpcAssets.CREDITS_FILE]):
 * a header row naming the columns filename, notes, authors, licenses and urls, then one row per
 * sheet. The authors, licenses and urls cells list their values separated by commas.
 */
data class LpcCredits(
    /** Every license named by an entry, in first-seen order. */
    val licenses: List<String>,
    /** Every author named by an entry, in first-seen order. */
    val authors: List<String>,
    val entries: List<Entry>,
) {
    /** The credits of one sheet. */
    data class Entry(
        val file: String,
        val notes: String,
        val authors: List<String>,
        val licenses: List<String>,
        val urls: List<String>,
    )

    companion object {
        fun parse(csv: String): LpcCredits {
            val rows = csvRows(csv)
            val header = rows.firstOrNull().orEmpty()
            // A column missing from the header reads as empty.
            fun List<String>.cell(name: String): String = getOrNull(header.indexOf(name)).orEmpty()
            fun List<String>.list(name: String): List<String> =
                cell(name).split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val entries = rows.drop(1).filter { row -> row.any { it.isNotBlank() } }.map { row ->
                Entry(row.cell("filename"), row.cell("notes"), row.list("authors"), row.list("licenses"), row.list("urls"))
            }
            return LpcCredits(
                licenses = entries.flatMap { it.licenses }.distinct(),
                authors = entries.flatMap { it.authors }.distinct(),
                entries = entries,
            )
        }

        /** Splits CSV text into rows of cells; a quoted cell may hold commas, line breaks and "" for a quote. */
        private fun csvRows(text: String): List<List<String>> {
            val rows = mutableListOf<List<String>>()
            var row = mutableListOf<String>()
            val cell = StringBuilder()
            var quoted = false
            var i = 0
            while (i < text.length) {
                val c = text[i]
                when {
                    quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                    c == '"' -> quoted = !quoted
                    quoted -> cell.append(c)
                    c == ',' -> { row += cell.toString(); cell.clear() }
                    c == '\n' -> { row += cell.toString(); cell.clear(); rows += row; row = mutableListOf() }
                    c != '\r' -> cell.append(c)
                }
                i++
            }
            if (cell.isNotEmpty() || row.isNotEmpty()) { row += cell.toString(); rows += row }
            return rows
        }
    }
}
