package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;

/**
 * Реестр запросов пользователей, учавствующих в работе приложений .
 * Реестр позволяет взывать запросы пользователей приложений.
 *
 */
public interface RequestContextRegistry {
    /**
     * Начать управлять запросами приложения.
     *
     * @see #stopManaging
     */
    void startManaging(G5ApplicationId applicationId);

    /**
     * Список запросов приложения определённого типа.
     *
     * @param applicationId идентификатор приложения.
     * @param contextType   тип контекста.
     * @return список запросов.
     */
    @Nullable
    AppRequestList getRequestList(G5ApplicationId applicationId, RequestContextType contextType);

    /**
     * Прекратить управлять запросами приложения.
     *
     * @see #startManaging
     */
    void stopManaging(G5ApplicationId applicationId);

    /**
     * Дождаться завершения запросов приложения.<br>
     * <br><b>Внимание: вызов блокирующий. Не использовать в потоках, критических ко времени.</b>
     */
    void awaitStop(G5ApplicationId applicationId);

    /**
     * Информация о запросах.
     *
     * @param applicationId идентификатор приложения.
     */
    @Nullable
    List<AppRequestList.RequestInfo> getRequestInfos(G5ApplicationId applicationId);

    /**
     * Проверить наличие запросов приложения.
     *
     * @param applicationId идентификатор приложения.
     */
    boolean hasRequests(G5ApplicationId applicationId);
}
