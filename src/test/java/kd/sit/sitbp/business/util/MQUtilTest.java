/*
 * Publishes a one-entry map through MQUtil.publishMessage and expects true, with the same map at
 * the head of the in-process queue that HRProducerServiceHelper keeps for that region and queue
 * name.
 */
package kd.sit.sitbp.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

class MQUtilTest {

    @Test
    void publishedMessageReachesItsQueueAndAFailureGivesFalse() {
        Map<String, Object> message = Collections.singletonMap("taskId", 1L);
        assertTrue(MQUtil.publishMessage("sit", "sit_taxtask_init", message));
        assertEquals(message, HRProducerServiceHelper.getQueue("sit", "sit_taxtask_init").poll());
        // A null message must give false rather than throw.
        assertFalse(MQUtil.publishMessage("sit", "sit_taxtask_init", null));
    }
}
