/*
 * Bind calls set arguments by position starting at one, and close releases the statement.
 */
package unnamed;

/**
 * A compiled SQL statement whose arguments are bound by 1-based index.
 */
public interface SqlProgram {

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void close();
}
