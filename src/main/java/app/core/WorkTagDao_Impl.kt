/*
 * Implements WorkTagDao against a WorkDatabase_Impl, and the same class also carries other data in
 * its three untyped fields. Which role an instance plays is fixed by the constructor that ran,
 * recorded in kind. The DAO methods cast __db to WorkDatabase_Impl and the other two fields to
 * their statement holders, so they need an instance built from a database. toString reads the same
 * fields as uri, action and mime type only when kind is 2.
 */
package app.core

import android.database.Cursor
import android.net.Uri
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkTag
import androidx.work.impl.model.WorkTagDao
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query

/**
 * The three fields serve the role picked by [kind]: 0 is the work tag DAO over a
 * [WorkDatabase_Impl], 2 is a deep link request (uri, action, mime type) shown by [toString].
 */
class WorkTagDao_Impl : WorkTagDao {
    @JvmField
    val kind: Int

    @JvmField
    var __db: Any? = null

    @JvmField
    var __insertAdapterOfWorkTag: Any? = null

    @JvmField
    var __preparedStmtOfDeleteByWorkSpecId: Any? = null

    /**
     * Leaves all three fields null with kind 1, so toString falls back to the default Object text.
     */
    constructor() {
        kind = 1
    }

    constructor(db: WorkDatabase_Impl) {
        kind = 0
        __db = db
        // These two helpers are created once per instance and reused by every insert and delete
        // call.
        __insertAdapterOfWorkTag = ConflictDialogState(db, 6)
        __preparedStmtOfDeleteByWorkSpecId = AlertSortKey(db, 20)
    }

    constructor(uri: Uri?, action: String?, mimeType: String?) {
        kind = 2
        __db = uri
        __insertAdapterOfWorkTag = action
        __preparedStmtOfDeleteByWorkSpecId = mimeType
    }

    /**
     * Calls b and c before the write and u only after l returns. q always runs in finally, so if l
     * throws, u is skipped and q still runs.
     */
    override fun insert(tag: WorkTag) {
        val _connection = __db as WorkDatabase_Impl
        _connection.b()
        _connection.c()
        try {
            (__insertAdapterOfWorkTag as ConflictDialogState).l(tag)
            _connection.u()
        } finally {
            _connection.q()
        }
    }

    /**
     * Binds id to the single placeholder at index 1. The outer finally always passes the statement
     * back to i, even when the update or q throws.
     */
    override fun deleteByWorkSpecId(id: String) {
        val _connection = __db as WorkDatabase_Impl
        _connection.b()
        val _deleteStatement = __preparedStmtOfDeleteByWorkSpecId as AlertSortKey
        val _stmt = _deleteStatement.a()
        var _argIndex = 1
        _stmt.bindString(_argIndex, id)
        try {
            _connection.c()
            try {
                _stmt.executeUpdateDelete()
                _connection.u()
            } finally {
                _connection.q()
            }
        } finally {
            _deleteStatement.i(_stmt)
        }
    }

    /**
     * DISTINCT collapses duplicate tags for the work spec. An id with no tags gives an empty list,
     * and the cursor and statement are always released in finally.
     */
    override fun getTagsForWorkSpecId(workSpecId: String): ArrayList<String> {
        val _sql: String = "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindString(_argIndex, workSpecId)
        val _connection = __db as WorkDatabase_Impl
        _connection.b()
        val _cursor: Cursor = query(_connection, _statement, false)
        try {
            val _result: ArrayList<String> = ArrayList(
                _cursor.getCount()
            )
            while (_cursor.moveToNext()) {
                val _item: String
                _item = _cursor.getString(0)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.c()
        }
    }

    /**
     * Appends only the parts that are non-null, in uri, action, mimetype order. Action VIEW alone
     * gives "NavDeepLinkRequest{ action=VIEW }", and all three null gives "NavDeepLinkRequest{ }".
     */
    override fun toString(): String {
        when (kind) {
            2 -> {
                val mimeType = __preparedStmtOfDeleteByWorkSpecId as String?
                val action = __insertAdapterOfWorkTag as String?
                val builder = StringBuilder("NavDeepLinkRequest{")
                val uri = __db as Uri?
                if (uri != null) {
                    builder.append(" uri=")
                    builder.append(uri.toString())
                }
                if (action != null) {
                    builder.append(" action=")
                    builder.append(action)
                }
                if (mimeType != null) {
                    builder.append(" mimetype=")
                    builder.append(mimeType)
                }
                return builder.append(" }").toString()
            }
            else -> return super.toString()
        }
    }
}
