// Small replacement for xUtils' Selector: a SELECT over one entity table (where, order, limit, offset).
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where = WhereBuilder.b();
    private String orderBy;
    private int limit, offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.expr(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** SQL for this selector on the given table; count gives COUNT(*), first limits to one row. */
    public String toSql(String table, boolean count, boolean first) {
        StringBuilder sb = new StringBuilder("SELECT ").append(count ? "COUNT(*)" : "*").append(" FROM \"").append(table).append('"');
        String w = where.toString();
        if (w.length() > 0) sb.append(" WHERE ").append(w);
        if (count) return sb.toString();
        if (orderBy != null) sb.append(" ORDER BY ").append(orderBy);
        int l = first ? 1 : limit;
        if (l > 0 || offset > 0) sb.append(" LIMIT ").append(l > 0 ? l : -1).append(" OFFSET ").append(offset);
        return sb.toString();
    }

    /**
     * These are the where-clause values that must be bound to the SQL from toSql. xUtils' Selector
     * writes the values into the SQL text itself.
     */
    public String[] getArgs() {
        return where.getArgs();
    }
}
