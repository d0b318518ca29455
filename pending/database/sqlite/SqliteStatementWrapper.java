/*
 * Adapts an Android SQLiteStatement to SqlStatement, keeping a typed reference beside the one
 * given to ProgramWrapper so update/delete calls go straight to it.
 */
package database.sqlite;

import android.database.sqlite.SQLiteStatement;

import database.support.SqlStatement;

public final class SqliteStatementWrapper extends ProgramWrapper implements SqlStatement {
    public final SQLiteStatement statement;

    /**
     * Returns the row count that SQLiteStatement reports for the executed UPDATE or DELETE.
     */
    public final int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }
}
