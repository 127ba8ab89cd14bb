package kd.sit.sitbp.business.appnum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;

class AppHelperTest {

    @Test
    void appNumberOrIdGivesTheAppId() {
        DataStore.seed("bos_devportal_bizapp", "id", "1WXM8V1+KJQN", "number", "hsas");
        assertEquals("1WXM8V1+KJQN", AppHelper.getAppIdByNumber("hsas"));
        assertEquals("1WXM8V1+KJQN", AppHelper.getAppNumberById("1WXM8V1+KJQN"));
    }
}
