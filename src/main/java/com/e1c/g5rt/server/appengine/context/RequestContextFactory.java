package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.CredentialsContext;
import com.e1c.g5.runtime.core.context.rapi.G5RequestContext;
import com.e1c.g5.runtime.core.context.rapi.RequestInterrupter;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.time.Instant;
import java.util.List;

import org.threeten.bp.ZoneId;

/**
 * Фабрика контекстов.
 *
 */
public interface RequestContextFactory {

    /**
     * Следующий уникальный идентификатор запроса.
     */
    @Nonnull
    String nextRequestId();

    /**
     * Создание контекста с аутентификацией.
     *
     * @param applicationContext    сведения о приложении.
     * @param requestId             Уникальный идентификатор контекста.
     * @param startInstant          время начала запроса
     * @param credentialsContext    учетные данные.
     * @param principal             данные клиента (например, имя).
     * @param operationContextId    идентификатор журнала регистрации (операции).
     * @param timeZone              идентификатор часового пояса.
     * @param label                 данные дополнительной информации (например, IP адрес).
     * @param requestLocales        список локалей клиента.
     * @param background            признак фонового задания.
     * @return Созданный контекст.
     */
    @Nonnull
    G5RequestContext createRequestContext(ApplicationContext applicationContext,
                           String requestId,
                           Instant startInstant,
                           CredentialsContext credentialsContext,
                           IPrincipal principal,
                           OperationContextId operationContextId,
                           ZoneId timeZone,
                           @Nullable String label,
                           List<String> requestLocales,
                           boolean background);
    /**
     * Создание контекста с аутентификацией.
     *
     * @param applicationContext    сведения о приложении.
     * @param requestId             Уникальный идентификатор контекста.
     * @param startInstant          время начала запроса
     * @param credentialsContext    учетные данные.
     * @param principal             данные клиента (например, имя).
     * @param operationContextId    идентификатор журнала регистрации (операции).
     * @param timeZone              идентификатор часового пояса.
     * @param label                 данные дополнительной информации (например, IP адрес).
     * @param background            признак фонового задания.
     * @param requestInterrupter    интерептор запроса.
     * @return Созданный контекст.
     */
    G5RequestContext createRequestContextWithInterrupter(ApplicationContext applicationContext,
                                          String requestId,
                                          Instant startInstant,
                                          CredentialsContext credentialsContext,
                                          IPrincipal principal,
                                          OperationContextId operationContextId,
                                          ZoneId timeZone,
                                          @Nullable String label,
                                          List<String> requestLocales,
                                          boolean background,
                                          RequestInterrupter requestInterrupter);

    /**
     * Создание контекста для системной задачи, без аутентификации.
     *
     * @param applicationContext    сведения о приложении.
     * @param requestId             уникальный идентификатор контекста.
     * @param startInstant          время начала запроса
     * @param credentialsContext    учетные данные.
     * @param operationContextId    идентификатор журнала регистрации (операции).
     * @param timeZone              идентификатор часового пояса.
     * @return созданный контекст.
     */
    @Nonnull
    G5RequestContext createSystemRequestContext(ApplicationContext applicationContext,
                                 String requestId,
                                 Instant startInstant,
                                 CredentialsContext credentialsContext,
                                 @Nullable OperationContextId operationContextId,
                                 ZoneId timeZone);

    /**
     * Создание сведений о приложении.
     *
     * @param applicationId идентификатор приложения.
     * @return сведения о приложении.
     */
    @Nonnull
    ApplicationContext createApplicationContext(G5ApplicationId applicationId);

    /**
     * Создание учетных данных.
     *
     * @param userName  имя пользователя.
     * @param password    пароль. Если null - сгенерирует NPE.
     * @return созданный контекст.
     */
    @Nonnull
    CredentialsContext createAuthenticationContext(String userName, String password);
}
