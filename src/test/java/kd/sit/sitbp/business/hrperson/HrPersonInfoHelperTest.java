/*
 * Tests how HrPersonInfoHelper fills person DTOs and reads snapshot, trial period, timeline and
 * insurance base data. snapshot() builds a snapshot pair: it registers the relation entity with a
 * snapdet reference, saves a detail row that points back at its source through sourceid and
 * carries an issnapdelete flag, then adds a relation row with a latest flag. Resolving a snapshot
 * is expected to set isused on the chosen detail, which used() reads back. The store is reset
 * before each test, so registrations and seeds do not carry over.
 */
package kd.sit.sitbp.business.hrperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.BiMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.entity.HrpiPersonInfoDTO;
import kd.sit.sitbp.common.enums.InsurTypeAttrEnum;

class HrPersonInfoHelperTest {

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /** 源数据的一条快照：关系行指向快照详情，详情记下源数据id */
    private static long snapshot(String rel, String det, DynamicObject source, String latest, boolean deleted,
                                 Object... detValues) {
        DataStore.register(rel, new BasedataProp("snapdet", det));
        DynamicObject detRow = DataStore.seed(det, detValues);
        // sourceid ties the detail to the source row it copies, and the detail's isused flag
        // starts unset.
        detRow.set("sourceid", source.getPkValue());
        detRow.set("issnapdelete", deleted);
        DataStore.save(detRow);
        // All relation rows share snapid 5; only the latest flag and the detail link tell them
        // apart.
        DataStore.seed(rel, "snapid", 5L, "snapdet", detRow.getPkValue(), "latest", latest);
        return (Long) detRow.getPkValue();
    }

    private static boolean used(String det, long detId) {
        return DataStore.load(det, detId).getBoolean("isused");
    }

    private static Set<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void fillsTheMajorCredentialAndTheSnapshotOfTheJobRelationInForce() {
        // Employee 11 has two credentials, and only the one with ismajor true should reach the
        // DTO.
        DataStore.seed("hsbs_percre", "employee", 11L, "ismajor", Boolean.TRUE, "credentialstype", 3L, "number", "ID-11");
        DataStore.seed("hsbs_percre", "employee", 11L, "ismajor", Boolean.FALSE, "credentialstype", 4L, "number", "PP-11");
        // There are two job relations on the same assignment and orgrelseq: one covering 2024 and
        // one that ended with 2023.
        DynamicObject inForce = DataStore.seed("hsbs_empjobrel", "assignment", 21L, "orgrelseq", 1,
                "startdate", Date.valueOf("2024-01-01"), "enddate", Date.valueOf("2024-12-31"));
        DynamicObject ended = DataStore.seed("hsbs_empjobrel", "assignment", 21L, "orgrelseq", 1,
                "startdate", Date.valueOf("2023-01-01"), "enddate", Date.valueOf("2023-12-31"));
        long det = snapshot("hsbs_empjobrelsnrel", "hsbs_empjobrelsndet", inForce, "1", false, "assignment", 21L, "orgrelseq", 1);
        long endedDet = snapshot("hsbs_empjobrelsnrel", "hsbs_empjobrelsndet", ended, "1", false, "assignment", 21L, "orgrelseq", 1);
        HrpiPersonInfoDTO person = new HrpiPersonInfoDTO();
        person.setEmployeeId(11L);
        person.setAssignmentId(21L);
        person.setOrgrelseq(1);

        // 2024-06-30 falls inside inForce only, so its snapshot is chosen and marked used, while
        // the ended one stays unused.
        HrPersonInfoHelper.initHrpiPersonInfoDTO(Collections.singletonList(person), Date.valueOf("2024-06-30"));

        assertEquals(3L, person.getCredentialstypeId());
        assertEquals("ID-11", person.getPercrenum());
        assertEquals(det, person.getEmpjobrelvId());
        assertTrue(used("hsbs_empjobrelsndet", det));
        assertFalse(used("hsbs_empjobrelsndet", endedDet));
    }

    @Test
    void trialPeriodsOfTheCurrentStageResolveToTheirLatestUndeletedSnapshot() {
        // Assignment 21 is in stage 10 and 22 in stage 20. otherStage pairs assignment 21 with
        // stage 20, so it does not match the assignment's current stage.
        DataStore.seed("hsbs_assignment", "id", 21L, "empstage", 10L);
        DataStore.seed("hsbs_assignment", "id", 22L, "empstage", 20L);
        DynamicObject current = DataStore.seed("hsbs_trialperiod", "assignment", 21L, "empstage", 10L);
        DynamicObject otherStage = DataStore.seed("hsbs_trialperiod", "assignment", 21L, "empstage", 20L);
        DynamicObject deletedSnap = DataStore.seed("hsbs_trialperiod", "assignment", 22L, "empstage", 20L);
        // current has a latest and an older snapshot; deletedSnap's only snapshot is latest but
        // flagged deleted.
        long latest = snapshot("hsbs_trialperiodsnrel", "hsbs_trialperiodsndet", current, "1", false, "name", "v2");
        long older = snapshot("hsbs_trialperiodsnrel", "hsbs_trialperiodsndet", current, "0", false, "name", "v1");
        snapshot("hsbs_trialperiodsnrel", "hsbs_trialperiodsndet", otherStage, "1", false, "name", "other");
        snapshot("hsbs_trialperiodsnrel", "hsbs_trialperiodsndet", deletedSnap, "1", true, "name", "gone");

        // At the trial period level both current and deletedSnap come back, because snapshot
        // deletion plays no part there.
        assertEquals(ids(Arrays.asList(current, deletedSnap)),
                ids(HrPersonInfoHelper.getTrialPeriodInfoByAssignmentId(Arrays.asList(21L, 22L), "id")));
        List<DynamicObject> dets = HrPersonInfoHelper.getTrialPeriodSnaptDetInfoByAssignmentId(Arrays.asList(21L, 22L), "id,name");

        // Only current's latest undeleted snapshot remains, and deletedSnap adds nothing.
        assertEquals(1, dets.size());
        assertEquals("v2", dets.get(0).getString("name"));
        assertTrue(used("hsbs_trialperiodsndet", latest));
        assertFalse(used("hsbs_trialperiodsndet", older));
    }

    @Test
    void theTimeFilterFollowsTheTimelineModelOfTheEntity() {
        // empentrel allows neither interruption nor overlap; empjobrel allows both.
        DataStore.seed("hbp_timelineconf", "entitynumber", "hsbs_empentrel", "modeltype", "NOINTERRUPTION_NOOVERLAP");
        DataStore.seed("hbp_timelineconf", "entitynumber", "hsbs_empjobrel", "modeltype", "INTERRUPTION_OVERLAP");
        for (String entity : new String[]{"hsbs_empentrel", "hsbs_empjobrel"}) {
            // Each entity gets early (ending 2024-03-15), valid (open-ended from 2024-03-16) and
            // later (from 2024-04-01), checked against a March 2024 window.
            DataStore.seed(entity, "number", "early", "startdate", Date.valueOf("2024-01-01"), "enddate", Date.valueOf("2024-03-15"));
            DataStore.seed(entity, "number", "valid", "startdate", Date.valueOf("2024-03-16"), "enddate", Date.valueOf("2999-12-31"));
            DataStore.seed(entity, "number", "later", "startdate", Date.valueOf("2024-04-01"), "enddate", Date.valueOf("2999-12-31"));
        }
        Date start = Date.valueOf("2024-03-01");
        Date end = Date.valueOf("2024-03-31");

        // Under the no-interruption model only the row in force on the window's last day passes.
        // Under the overlap model every row overlapping the window passes, so early joins valid;
        // later starts after 2024-03-31 and fails both.
        assertEquals(Collections.singletonList("valid"), numbers("hsbs_empentrel",
                HrPersonInfoHelper.getTimeQFilter("hsbs_empentrel", start, end)));
        assertEquals(Arrays.asList("early", "valid"), numbers("hsbs_empjobrel",
                HrPersonInfoHelper.getTimeQFilter("hsbs_empjobrel", start, end)));
        // An entity with no timeline config gives null, not a filter.
        assertNull(HrPersonInfoHelper.getTimeQFilter("hsbs_percre", start, end));
    }

    private static List<String> numbers(String entity, QFilter filter) {
        return HRBaseServiceHelper.create(entity).queryOriginalCollection("number", filter.toArray()).stream()
                .map(row -> row.getString("number")).collect(Collectors.toList());
    }

    @Test
    void aTimelineWithoutOverlapKeepsTheLatestRowPerLogicKey() {
        DataStore.register("hcsi_sibase", new BasedataProp("insurtype", "sitbs_insurancetype"), new TextProp("number"));
        // The logic key is employee plus insurtype, so rows group by that pair.
        DataStore.seed("hbp_timelineconf", "entitynumber", "hcsi_sibase", "logickey", "employee,insurtype",
                "modeltype", "INTERRUPTION_NOOVERLAP");
        DataStore.seed("hcsi_sibase", "employee", 11L, "insurtype", 7L, "number", "old", "startdate", Date.valueOf("2024-01-01"));
        DataStore.seed("hcsi_sibase", "employee", 11L, "insurtype", 7L, "number", "new", "startdate", Date.valueOf("2024-06-01"));
        DataStore.seed("hcsi_sibase", "employee", 11L, "insurtype", 8L, "number", "other", "startdate", Date.valueOf("2024-01-01"));
        DynamicObject[] rows = HRBaseServiceHelper.create("hcsi_sibase").loadDynamicObjectArray(new QFilter[0]);

        // For employee 11 with insurtype 7, new (2024-06-01) beats old (2024-01-01); insurtype 8
        // has only other, which stays.
        Set<String> kept = HrPersonInfoHelper.groupDataByLogicKeyAndGetMaxStartDateForEveryGroup("hcsi_sibase", rows)
                .stream().map(row -> row.getString("number")).collect(Collectors.toSet());

        assertEquals(new HashSet<>(Arrays.asList("new", "other")), kept);
    }

    @Test
    void siBaseAttributesAreThoseTheSiBaseEntityHolds() {
        // Only companybase and personbase exist on hcsi_sibase.
        DataStore.register("hcsi_sibase", new DecimalProp("companybase"), new DecimalProp("personbase"));

        BiMap<String, Long> attrs = HrPersonInfoHelper.getSiBaseAttrKeyAndIdBiMap();

        // The map holds only the attributes present on the entity, mapping each field name to its
        // enum id, while the enum's own map covers every constant.
        assertEquals(2, attrs.size());
        assertEquals("personbase", attrs.inverse().get(InsurTypeAttrEnum.PERSON_BASE.getId()));
        assertEquals(InsurTypeAttrEnum.values().length, InsurTypeAttrEnum.getAttrKeyAndIdBiMap().size());
    }
}
