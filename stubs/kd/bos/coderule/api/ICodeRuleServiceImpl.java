/*
 * Stand-in for the platform: the code-rule service, handed on to the code rules of
 * CodeRuleServiceHelper (the bos_coderule row seeded for the entity).
 */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class ICodeRuleServiceImpl implements ICodeRuleService {

    @Override
    public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return CodeRuleServiceHelper.getNumber(entityNumber, dataEntity, orgId);
    }
}
