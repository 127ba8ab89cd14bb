/*
 * Stand-in for the platform: a field selected by a query entity, by its alias "entity.field".
 */
package kd.bos.entity.mulentities;

public class QuerySelectField {

    private final String alias;

    private final String displayName;

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}
