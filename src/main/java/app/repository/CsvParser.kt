/*
 * Reads the CSV files of a backup archive: the first line names the columns, every later line is
 * one row keyed by those names. Fields may be quoted; a quoted field can hold commas, line breaks
 * and doubled quotes. Blank lines are skipped, and a row shorter than the header leaves the
 * missing columns out.
 */
package app.repository

class CsvParser {
    fun parse(text: String): List<HashMap<String, String>> {
        val records = readRecords(text)
        if (records.isEmpty()) return emptyList()
        val header = records.first().map { it.trim() }
        return records.drop(1)
            .filterNot { record -> record.size == 1 && record[0].isEmpty() }
            .map { record ->
                HashMap<String, String>().apply {
                    header.forEachIndexed { index, name -> if (index < record.size) put(name, record[index]) }
                }
            }
    }

    private fun readRecords(text: String): List<List<String>> {
        val records = ArrayList<List<String>>()
        var fields = ArrayList<String>()
        val field = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                inQuotes && c == '"' && i + 1 < text.length && text[i + 1] == '"' -> { field.append('"'); i++ }
                c == '"' -> inQuotes = !inQuotes
                !inQuotes && c == ',' -> { fields.add(field.toString()); field.setLength(0) }
                !inQuotes && (c == '\n' || c == '\r') -> {
                    if (c == '\r' && i + 1 < text.length && text[i + 1] == '\n') i++
                    fields.add(field.toString()); field.setLength(0)
                    records.add(fields); fields = ArrayList()
                }
                else -> field.append(c)
            }
            i++
        }
        if (field.isNotEmpty() || fields.isNotEmpty()) {
            fields.add(field.toString())
            records.add(fields)
        }
        return records
    }
}
