/*
 * Checks the two position relation filters of EmployeeHelper against hrpi_empposorgrel rows.
 * record() stores the quit, deleted, primary and latest flags as strings, links the row to an
 * assignment and returns the new id.
 */
package kd.sit.sitbp.business.hrperson;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EmployeeHelperTest {

    private static long record(DynamicObject assignment, String quit, String deleted, String primary, String latest) {
        return (Long) DataStore.seed("hrpi_empposorgrel", "assignment", assignment, "isquitassignment", quit,
                "isdeleted", deleted, "isprimary", primary, "islatestrecord", latest).getPkValue();
    }

    @Test
    void validRecordsLeaveOutQuitAndDeletedAndTheLatestFilterKeepsThePrimaryLatestOne() {
        DynamicObject primary = DataStore.seed("hrpi_assignment", "isprimary", "1");
        DynamicObject secondary = DataStore.seed("hrpi_assignment", "isprimary", "0");
        long latest = record(primary, "0", "0", "1", "1");
        long older = record(primary, "0", "0", "1", "0");
        record(primary, "1", "0", "1", "1");
        record(primary, "0", "1", "1", "1");
        long onSecondary = record(secondary, "0", "0", "1", "1");
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hrpi_empposorgrel");

        // The quit row and the deleted row are missing; the three valid rows come back in
        // insertion order.
        assertEquals(Arrays.asList(latest, older, onSecondary), helper
                .queryOriginalCollection("id", EmployeeHelper.getEmpposValidateFilter().toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        // onSecondary is flagged primary and latest, but its assignment has isprimary 0, and older
        // is not latest, so only latest passes.
        assertEquals(1, helper.queryOriginalCollection("id", EmployeeHelper.getEmpposLatestRecordFilter().toArray()).size());
        assertEquals(latest, helper.queryOriginalOne("id", EmployeeHelper.getEmpposLatestRecordFilter()).getLong("id"));
    }
}
