/*
 * Stand-in for the platform: what a filter is built from: the entity it filters and the condition.
 */
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;

public class FilterBuilderParameter {

    private final MainEntityType entityType;

    private final FilterCondition filterCondition;

    private boolean needParseBaseDataIds;

    public FilterBuilderParameter(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public boolean isNeedParseBaseDataIds() {
        return needParseBaseDataIds;
    }

    public void setNeedParseBaseDataIds(boolean needParseBaseDataIds) {
        this.needParseBaseDataIds = needParseBaseDataIds;
    }
}
