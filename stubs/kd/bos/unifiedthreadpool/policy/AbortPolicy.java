/*
 * Stand-in for the platform: rejects a task when the pool and its queue are full.
 */
package kd.bos.unifiedthreadpool.policy;

public class AbortPolicy {
}
