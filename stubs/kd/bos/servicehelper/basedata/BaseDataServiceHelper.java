/*
 * Stand-in for the platform: the base-data control. A base-data row may be used by the org that
 * its entity's main org property holds; an entity without a main org is not controlled by org.
 */
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return getBaseDataFilter(entity, Collections.singletonList(orgId), false);
    }

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean removeDup) {
        String mainOrg = EntityMetadataCache.getDataEntityType(entity).getMainOrg();
        if (StringUtils.isEmpty(mainOrg)) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter(mainOrg, "in", orgIds);
    }
}
