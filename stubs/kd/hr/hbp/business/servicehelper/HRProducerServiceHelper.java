/*
 * Stand-in for the platform: publishes messages to queues, kept in memory as one queue per domain
 * and queue name, for the consumers of this process to take.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HRProducerServiceHelper {

    private static final Map<String, Queue<Map<String, Object>>> QUEUES = new ConcurrentHashMap<>();

    private HRProducerServiceHelper() {
    }

    public static void publish(String domain, String queue, Map<String, Object> message) {
        if (domain == null || queue == null || message == null) {
            throw new IllegalArgumentException("domain, queue and message are required");
        }
        QUEUES.computeIfAbsent(domain + "/" + queue, key -> new ConcurrentLinkedQueue<>()).add(message);
    }

    /** The queue of that domain and name, oldest message first. */
    public static Queue<Map<String, Object>> getQueue(String domain, String queue) {
        return QUEUES.computeIfAbsent(domain + "/" + queue, key -> new ConcurrentLinkedQueue<>());
    }
}
