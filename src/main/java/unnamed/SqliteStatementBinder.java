/*
 * Implements SqlProgram by passing each bind and close call unchanged to the wrapped
 * SQLiteProgram. Parameter indices follow SQLite's numbering, which starts at 1, and closing this
 * binder closes the wrapped program.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

class SqliteStatementBinder implements SqlProgram {
    private final SQLiteProgram program;

    SqliteStatementBinder(final SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindNull(final int index) {
        program.bindNull(index);
    }

    @Override
    public void bindDouble(final int index, final double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindLong(final int index, final long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindString(final int index, final String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindBlob(final int index, final byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }
}
