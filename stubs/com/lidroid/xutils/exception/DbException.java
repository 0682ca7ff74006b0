// Small replacement for xUtils' DbException: a failed database operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String msg) {
        super(msg);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
