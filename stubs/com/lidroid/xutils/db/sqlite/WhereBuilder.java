// Small replacement for xUtils' WhereBuilder: builds a WHERE clause whose values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes each value as a ? placeholder and collects it for getArgs(), whereas xUtils' WhereBuilder
 * writes the values into the SQL text itself; conditions here are joined only with AND.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().expr(column, op, value);
    }

    /** Appends "column op ?" (joined with AND); "in" takes an array or collection. */
    public WhereBuilder expr(String column, String op, Object value) {
        String o = op.trim().toUpperCase(Locale.US);
        join().append(column).append(' ');
        if (value == null) {
            sql.append("=".equals(o) ? "IS NULL" : "IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> vs = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object v : (Iterable<?>) value) vs.add(v);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) vs.add(Array.get(value, i));
            } else {
                vs.add(value);
            }
            sql.append(o).append(" (");
            for (int i = 0; i < vs.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(arg(vs.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(o).append(" ?");
            args.add(arg(value));
        }
        return this;
    }

    /** Appends a raw SQL condition (joined with AND). */
    public WhereBuilder expr(String condition) {
        join().append('(').append(condition).append(')');
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }

    private StringBuilder join() {
        return sql.length() > 0 ? sql.append(" AND ") : sql;
    }

    private static String arg(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Date) return String.valueOf(((Date) v).getTime());
        return String.valueOf(v);
    }
}
