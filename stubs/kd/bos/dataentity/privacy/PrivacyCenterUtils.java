/*
 * Stand-in for the platform: the privacy center's encrypted columns of a table, read from the
 * settings seeded in bos_privacy_encryptfield (tablename, fieldname).
 */
package kd.bos.dataentity.privacy;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class PrivacyCenterUtils {

    private PrivacyCenterUtils() {
    }

    public static Set<String> getEncryptFields(String table) {
        return DataStore.find("bos_privacy_encryptfield", new QFilter("tablename", "=", table).toArray(), null, -1)
                .stream().map(row -> row.getString("fieldname")).collect(Collectors.toSet());
    }
}
