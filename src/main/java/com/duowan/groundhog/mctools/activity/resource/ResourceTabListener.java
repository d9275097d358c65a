package com.duowan.groundhog.mctools.activity.resource;

/**
 * 资源管理页里的tab Fragment：由宿主传入参数，args[0] 为 TouchCallback。
 */
public interface ResourceTabListener {
    void setArgs(Object... args);
}
