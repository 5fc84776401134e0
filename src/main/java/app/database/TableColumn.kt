package app.database

/** A table column's name, type, NOT NULL flag, default value and primary key position. */
internal data class TableColumn(
    val name: String,
    val type: String,
    val notNull: Boolean,
    val defaultValue: String?,
    val primaryKeyPosition: Int,
)
