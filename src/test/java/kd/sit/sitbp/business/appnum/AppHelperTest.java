/*
 * Seeds one app row in bos_devportal_bizapp and checks that looking it up by its number, or by its
 * id, both yield its id.
 */
package kd.sit.sitbp.business.appnum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;

class AppHelperTest {

    @Test
    void appNumberOrIdGivesTheAppId() {
        DataStore.seed("bos_devportal_bizapp", "id", "APP0001", "number", "sitdemo");
        assertEquals("APP0001", AppHelper.getAppIdByNumber("sitdemo"));
        assertEquals("APP0001", AppHelper.getAppNumberById("APP0001"));
    }
}
