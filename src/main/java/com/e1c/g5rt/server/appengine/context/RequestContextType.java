package com.e1c.g5rt.server.appengine.context;

/**
 * Each value keys one ApplicationRequestManager in the registrar, which keeps at most one manager
 * per type.
 */
public enum RequestContextType {
    /**
     * Контекст HTTP запроса.
     */
    HTTP,

    /**
     * Контекст ESB.
     */
    ESB,

    /**
     * Контекст фонового задания.
     */
    BACKGROUND_JOB,

    /**
     * Контекст планировщика задач.
     */
    SCHEDULED_JOB_SERVICE
}
