/*
 * Stand-in for the platform: creates pool strategies.
 */
package kd.bos.unifiedthreadpool.api;

public class ThreadPoolStrategyFactory {

    private ThreadPoolStrategyFactory() {
    }

    public static ThreadPoolStrategy create() {
        return new ThreadPoolStrategy();
    }
}
