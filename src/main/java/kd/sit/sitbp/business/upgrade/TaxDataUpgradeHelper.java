/*
 * Checks whether any of a fixed set of personal-tax and HR database tables already has encrypted
 * columns, using the privacy center's per-table list of encrypted fields. A static map pairs each
 * table with the columns that matter, and an empty column set means any encrypted column in that
 * table counts. The single check walks the tables in the order they were added. It returns the
 * first hit as a success carrying the matched columns, with the table name as the message, or a
 * failure when no table matches.
 */
package kd.sit.sitbp.business.upgrade;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 个税相关字段加密合规性检查
 *
 */
public class TaxDataUpgradeHelper {
    /**
     * 表名 -> 需检查是否加密的字段；字段为空时检查该表是否存在任何加密字段
     */
    private static final Map<String, Set<String>> FIELDS_MAP = ImmutableMap.<String, Set<String>>builder()
            .put("t_hrpi_empposorgrel", Sets.newHashSet("fsourcevid", "fpersonid", "fiscurrentversion", "fdatastatus", "fbusinessstatus", "fisprimary"))
            .put("t_hrpi_pertsprop", Sets.newHashSet("fsourcevid", "fpersonid", "fiscurrentversion", "fdatastatus"))
            .put("t_hrpi_pereduexp", Sets.newHashSet("fsourcevid", "fpersonid", "fiscurrentversion", "fdatastatus", "fishighestdegree"))
            .put("t_hrpi_pernontsprop", Sets.newHashSet("fsourcevid", "fpersonid", "fiscurrentversion", "fdatastatus"))
            .put("t_hrpi_percre", Sets.newHashSet("fsourcevid", "fpersonid", "fiscurrentversion", "fdatastatus", "fismajor"))
            .put("t_hrpi_person", Sets.newHashSet("fboid", "fsourcevid", "fiscurrentversion", "fdatastatus"))
            .put("t_sitbs_taxperiodprg", Sets.newHashSet("fcountryid"))
            .put("t_sitbs_taxperiod", Sets.newHashSet("fenddate", "fdeclareenddate"))
            .put("t_itc_taxtask", Sets.newHashSet("ftaxenddate", "fdeclareenddate", "ftaxperiodid"))
            .put("t_itc_taxfile", Collections.emptySet())
            .put("t_itc_taxfile_a", Collections.emptySet())
            .put("t_itc_taxperson", Collections.emptySet())
            .put("t_itc_taxcontact", Collections.emptySet())
            .put("t_itc_employment", Collections.emptySet())
            .put("t_itc_bankcard", Collections.emptySet())
            .put("t_itc_investor", Collections.emptySet())
            .put("t_itc_overseasperson", Collections.emptySet())
            .put("t_itc_specialinfo", Collections.emptySet())
            .put("t_itc_perdeclrecord", Collections.emptySet())
            .put("t_itc_taxrawdatabasic", Collections.emptySet())
            .put("t_itc_taxrawdata", Collections.emptySet())
            .put("t_itc_taxdata", Collections.emptySet())
            .put("t_itc_taxdatabasic", Collections.emptySet())
            .put("t_hrpi_perbankcard", Collections.emptySet())
            .build();

    /**
     * 检查个税相关专题是否存在加密字段
     *
     * @return 成功的话，data中为已加密的字段，message为表名
     */
    public static BaseResult<Set<String>> checkEncryptFields() {
        if (CollectionUtils.isEmpty(FIELDS_MAP)) {
            return BaseResult.fail("");
        }

        // Stops at the first table with a match, so the result names only one table even when
        // several qualify; ImmutableMap keeps insertion order, so earlier entries take priority.
        for (Map.Entry<String, Set<String>> entry : FIELDS_MAP.entrySet()) {
            String table = entry.getKey();
            // Copied because retainAll below narrows the set in place; working on the shared
            // static value would shrink it for later calls, and the empty entries are immutable
            // sets.
            Set<String> checkFields = Sets.newHashSet(entry.getValue());
            Set<String> encryptFields = PrivacyCenterUtils.getEncryptFields(table);

            // An empty column set means the whole table is checked: any encrypted column at all is
            // returned as found.
            if (CollectionUtils.isEmpty(checkFields)) {
                if (!CollectionUtils.isEmpty(encryptFields)) {
                    return BaseResult.success(encryptFields).ofMessage(table);
                }
            } else {
                // Keeps only the checked columns that are encrypted, e.g. t_sitbs_taxperiod checks
                // {fenddate, fdeclareenddate}; if only fenddate is encrypted the result is
                // {fenddate} and the method returns with that table name.
                checkFields.retainAll(encryptFields);
                if (!CollectionUtils.isEmpty(checkFields)) {
                    return BaseResult.success(checkFields).ofMessage(table);
                }
            }
        }

        // Reached only when no table matched; the failure carries an empty message and no data.
        return BaseResult.fail("");
    }
}
