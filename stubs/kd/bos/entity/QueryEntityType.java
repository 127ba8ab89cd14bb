/*
 * Stand-in for the platform: a query entity, a main entity joined with other entities, and the
 * fields it selects from them. The platform's side registers it in EntityMetadataCache.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {

    private final MainEntityType mainEntityType;

    private final List<MainEntityType> joinEntityTypes = new ArrayList<>();

    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType(String name, MainEntityType mainEntityType) {
        super(name);
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public List<MainEntityType> getAllJoinEntityType() {
        return joinEntityTypes;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }

    /** Joins an entity to the query. */
    public QueryEntityType join(MainEntityType joinEntityType) {
        joinEntityTypes.add(joinEntityType);
        return this;
    }

    /** Selects a field, its alias being "entity.field". */
    public QueryEntityType select(String alias, String displayName) {
        selectFields.add(new QuerySelectField(alias, displayName));
        return this;
    }
}
