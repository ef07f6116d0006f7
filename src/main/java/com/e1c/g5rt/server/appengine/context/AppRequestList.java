package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.List;

/**
 * Список запросов особенного приложения.
 *
 */
public interface AppRequestList {
    /**
     * Добавить запрос.
     *
     * @param requestId идентификатор запроса.
     * @throws IllegalStateException        если просходит попытка добавления запроса во время остановки или остановленное приложение.
     * @throws IllegalArgumentException     если запрос уже был добавлен.
     */
    void addRequest(String requestId);

    /**
     * Удалить запрос.
     *
     * @param requestId идентификатор запроса.
     */
    void removeRequest(String requestId);

    /**
     * Установить детали запроса.
     */
    void setRequestDetails(String requestId, String details);

    /**
     * Установить детали запроса по идентификатору текущей нити.
     */
    void markRequestWithThread(String requestId);

    /**
     * Количество запросов в данном списке.
     */
    int requestCount();

    /**
     * Список запросов.
     */
    @Nonnull
    List<RequestInfo> getRequests();

    /**
     * Ждать остановки запросов, охваченных данным списком.
     */
    void awaitStop();

    /**
     * A snapshot of one request: its id and the last details set. The details stay null until
     * setRequestDetails or markRequestWithThread is called.
     */
    interface RequestInfo {

        /**
         * Идентификатор запроса.
         */
        @Nonnull
        String getRequestId();

        /**
         * Представление запроса в виде строки.
         */
        @Nullable
        String getDetails();
    }
}
