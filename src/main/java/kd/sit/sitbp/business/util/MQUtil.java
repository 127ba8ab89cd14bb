/*
 * Publishes a message to an HR queue through HRProducerServiceHelper, turning any exception into a
 * logged warning and a false return, so callers branch on the boolean instead of catching.
 */
package kd.sit.sitbp.business.util;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public class MQUtil {
	private static final Log LOGGER = LogFactory.getLog(MQUtil.class);

	private MQUtil() {
	}

	public static boolean publishMessage(String domain, String queue, Map<String, Object> params) {
		try {
			HRProducerServiceHelper.publish(domain, queue, params);
			return true;
		} catch (Exception e) {
			LOGGER.warn("Error when MQUtil.publishMessage", e);
			return false;
		}
	}
}
