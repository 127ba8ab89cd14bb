/*
 * Stand-in for the platform: numbers a bill by the code rule seeded for its entity in bos_coderule
 * (bizobject, prefix, seriallength, currentserial): the next serial, zero-padded after the
 * prefix; the rule row keeps the serial given last. Without a rule there is no number.
 */
package kd.bos.coderule.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class ICodeRuleServiceImpl implements ICodeRuleService {

    @Override
    public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return nextNumber(entityNumber);
    }

    private static synchronized String nextNumber(String entityNumber) {
        List<DynamicObject> rules = DataStore.find("bos_coderule", new QFilter("bizobject", "=", entityNumber).toArray(),
                null, 1);
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long serial = rule.getLong("currentserial") + 1;
        rule.set("currentserial", serial);
        DataStore.save(rule);
        String digits = String.valueOf(serial);
        StringBuilder number = new StringBuilder(rule.getString("prefix") == null ? "" : rule.getString("prefix"));
        for (int i = digits.length(); i < rule.getInt("seriallength"); i++) {
            number.append('0');
        }
        return number.append(digits).toString();
    }
}
