package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Менеджер запросов к прдложениям.
 *
 */
public interface ApplicationRequestManager {
    /**
     * The registrar indexes managers by this type, so if two managers return the same type, only
     * the last one stays registered.
     */
    @Nonnull
    RequestContextType getContextType();

    /**
     * Начать управлять запросами приложения.
     *
     * @see #stopManaging
     */
    void startManaging(G5ApplicationId applicationId);

    /**
     * Прекратить управлять запросами приложения.
     *
     * @see #startManaging
     */
    void stopManaging(G5ApplicationId applicationId);

    /**
     * Список запросов приложения
     *
     * @param applicationId идентификатор приложения.
     */
    @Nullable
    AppRequestList getRequestList(G5ApplicationId applicationId);
}
