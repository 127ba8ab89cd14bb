/*
 * Exposes the current process heartbeat id and registers entities to watch, plus a name and
 * priority.
 */
package kd.sit.sitbp.common.api;

/**
 * 进程心跳与被监控实体的登记
 */
public interface WatchDogService {

    /**
     * 当前进程心跳记录的id
     */
    long flag();

    /**
     * 登记被监控实体、指向心跳的属性与处理策略
     */
    void registerWatchObject(String objectEntity, String relProp, String dealPloy);

    String name();

    int priority();
}
