/*
 * Stand-in for the platform: code rules. A rule is a bos_coderule row for an entity (bizobject)
 * with a prefix, a serial length and the last serial used; recycled numbers wait in its
 * recycleentry and are handed out again before the serial moves on.
 */
package kd.bos.servicehelper.coderule;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class CodeRuleServiceHelper {

    public static final String RULE_ENTITY = "bos_coderule";

    private CodeRuleServiceHelper() {
    }

    /** The next number of the entity's rule: a recycled one first, else prefix + the next serial. */
    public static synchronized String getNumber(String entityId, DynamicObject dataObject, String orgId) {
        DynamicObject rule = ruleOf(entityId);
        DynamicObjectCollection recycled = rule.getDynamicObjectCollection("recycleentry");
        if (!recycled.isEmpty()) {
            String number = recycled.remove(0).getString("number");
            DataStore.save(rule);
            return number;
        }
        long next = rule.getLong("currentserial") + 1;
        int length = rule.getInt("seriallength");
        StringBuilder serial = new StringBuilder(String.valueOf(next));
        while (serial.length() < length) {
            serial.insert(0, '0');
        }
        if (length > 0 && serial.length() > length) {
            throw new KDBizException(new ErrorCode("CodeRule_Specific_PageCacheKey_propertiesMap",
                    ResManager.loadKDString("编码超出流水号长度{0}。", "CodeRule_1", "bos-coderule", length)));
        }
        rule.set("currentserial", next);
        DataStore.save(rule);
        return rule.getString("prefix") + serial;
    }

    /** Takes the numbers back into the rule's recycled numbers. */
    public static synchronized boolean recycleBatchNumber(String entityId, DynamicObject[] dataObjects, String orgId,
                                                          String[] numbers) {
        DynamicObject rule = ruleOf(entityId);
        DynamicObjectCollection recycled = rule.getDynamicObjectCollection("recycleentry");
        List<String> numberList = Arrays.asList(numbers);
        recycled.removeIf(row -> numberList.contains(row.getString("number")));
        numberList.forEach(number -> recycled.addNew().set("number", number));
        DataStore.save(rule);
        return true;
    }

    private static DynamicObject ruleOf(String entityId) {
        List<DynamicObject> rules = DataStore.find(RULE_ENTITY, new QFilter("bizobject", "=", entityId).toArray(),
                null, 1);
        if (rules.isEmpty()) {
            throw new KDBizException(new ErrorCode("CodeRule_NotFound",
                    ResManager.loadKDString("“{0}”没有可用的编码规则。", "CodeRule_0", "bos-coderule", entityId)));
        }
        return rules.get(0);
    }
}
