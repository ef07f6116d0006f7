/*
 * Spring component that builds the objects each request needs: request ids, application and
 * credential contexts, and request contexts. Both request-context methods derive an id context
 * from the serialized application id and pass everything to RequestContext, differing only in
 * whether an interrupter is supplied. The system variant calls the plain one with the built-in
 * system principal, no label, no locales and background false.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.CredentialsContext;
import com.e1c.g5.runtime.core.context.rapi.G5RequestContext;
import com.e1c.g5.runtime.core.context.rapi.RequestInterrupter;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.server.appengine.context.RequestContextFactory;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;
import org.threeten.bp.ZoneId;

/**
 * Фабрика контекстов.
 *
 */
@Component("AppEngine.G5ContextFactory")
final class G5RequestContextFactory implements RequestContextFactory {

    /**
     * Static, so ids stay distinct across all instances of this class; incrementAndGet gives
     * concurrent callers different values.
     */
    private static final AtomicLong requestCounter = new AtomicLong(0);

    @Nonnull
    @Override
    public String nextRequestId() {
        // The counter starts at zero and is pre-incremented, so the first call returns "Req_1",
        // the next "Req_2", and so on.
        return "Req_" + requestCounter.incrementAndGet();
    }

    @Nonnull
    @Override
    public G5RequestContext createRequestContext(ApplicationContext applicationContext, String requestId, Instant startInstant,
                                  CredentialsContext credentialsContext, IPrincipal principal,
                                  OperationContextId operationContextId, ZoneId timeZone,
                                  @Nullable String label, List<String> requestLocales, boolean background)
    {
        // Serializes the application id once per request context; a null applicationContext fails
        // here with NullPointerException.
        SerializedApplicationIdContext idContext = new SerializedApplicationIdContext(
                applicationContext.getApplicationId().serializeToString());
        // Passing null as the interrupter makes RequestContext.getRequestInterrupter return one
        // that throws UnsupportedOperationException.
        return new RequestContext(requestId, principal, idContext, applicationContext, credentialsContext,
                operationContextId, timeZone, label, requestLocales, background, startInstant, null);
    }

    @Nonnull
    @Override
    public G5RequestContext createRequestContextWithInterrupter(ApplicationContext applicationContext, String requestId, Instant startInstant,
                                                 CredentialsContext credentialsContext, IPrincipal principal,
                                                 OperationContextId operationContextId, ZoneId timeZone,
                                                 @Nullable String label, List<String> requestLocales, boolean background,
                                                 RequestInterrupter requestInterrupter)
    {
        // Rejected explicitly, because a null here would quietly produce the fallback interrupter
        // that throws.
        if (requestInterrupter == null) {
            throw new IllegalArgumentException("requestInterrupter can't be null.");
        }

        SerializedApplicationIdContext idContext = new SerializedApplicationIdContext(
                applicationContext.getApplicationId().serializeToString());
        return new RequestContext(requestId, principal, idContext, applicationContext, credentialsContext,
                operationContextId, timeZone, label, requestLocales, background, startInstant, requestInterrupter);
    }

    @Nonnull
    @Override
    public G5RequestContext createSystemRequestContext(ApplicationContext applicationContext,
                                                      String requestId,
                                                      Instant startInstant,
                                                      CredentialsContext credentialsContext,
                                                      @Nullable OperationContextId operationContextId,
                                                      ZoneId timeZone)
    {
        // The empty locale list satisfies RequestContext's non-null locales check.
        return createRequestContext(applicationContext, requestId, startInstant, credentialsContext,
                BuiltinPrincipals.system(), operationContextId, timeZone, null, Collections.emptyList(), false);
    }

    /**
     * Создание сведений о приложении.
     *
     * @param applicationId идентификатор приложения.
     * @return сведения о приложении.
     */
    @Nonnull
    @Override
    public ApplicationContext createApplicationContext(G5ApplicationId applicationId) {
        return new ApplicationIdContext(applicationId);
    }

    /**
     * Создание учетных данных.
     *
     * @param userName  имя пользователя.
     * @param password  пароль. Если null - сгенерирует NPE.
     * @return созданный контекст.
     */
    @Nonnull
    @Override
    public CredentialsContext createAuthenticationContext(String userName, String password) {
        // A null password raises NullPointerException inside AuthenticationContext.
        return new AuthenticationContext(userName, password);
    }
}
