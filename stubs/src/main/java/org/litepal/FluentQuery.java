// Stand-in for LitePal's query builder (org.litepal.FluentQuery): where(..).order(..).find(..).
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

/**
 * Keeps the where conditions and one order column for DataHandler.find.
 */
public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.find(modelClass, conditions, orderBy);
    }
}
