/*
 * Carries a request's identity: who made it, for which application, with which credentials, time
 * zone, locales and label, plus a map of attributes keyed by class. The constructor checks the
 * required values and converts the java.time start instant to the threetenbp type, and the getters
 * return the stored references. Other code can attach one attribute object per type and read it
 * back later. getRequestInterrupter falls back to an interrupter that throws when none was given.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.CredentialsContext;
import com.e1c.g5.runtime.core.context.rapi.G5RequestContext;
import com.e1c.g5.runtime.core.context.rapi.IdContext;
import com.e1c.g5.runtime.core.context.rapi.RequestInterrupter;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

/**
 * Реализация контекста.
 */
public final class RequestContext implements G5RequestContext {
    private final String requestId;
    private final IPrincipal principal;
    private final IdContext idContext;
    private final ApplicationContext applicationContext;
    private final CredentialsContext credentialsContext;
    private final ZoneId timeZone;
    private final String label;
    private final List<String> requestLocales;
    private final boolean background;
    @Nullable
    private final RequestInterrupter requestInterrupter;
    private final Instant startInstant;
    /**
     * Holds one value per class key; setting a type again replaces its earlier value.
     */
    private final Map<Class<?>, Object> attributes = new HashMap<>();
    @Nullable
    private final OperationContextId operationContextId;

    RequestContext(
        String requestId,
        IPrincipal principal,
        IdContext idContext,
        ApplicationContext applicationContext,
        CredentialsContext credentialsContext,
        OperationContextId operationContextId,
        ZoneId timeZone,
        @Nullable String label,
        List<String> requestLocales,
        boolean background,
        java.time.Instant startInstant,
        @Nullable RequestInterrupter requestInterrupter)
    {
        // Only these five values are checked; idContext, applicationContext, credentialsContext,
        // operationContextId and label may be null.
        if (requestId == null) {
            throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
        }
        if (startInstant == null) {
            throw new IllegalArgumentException("startInstant must not be null"); //$NON-NLS-1$
        }
        if (timeZone == null) {
            throw new IllegalArgumentException("timeZone must not be null"); //$NON-NLS-1$
        }
        if (principal == null) {
            throw new IllegalArgumentException("principal must not be null"); //$NON-NLS-1$
        }
        if (requestLocales == null) {
            throw new IllegalArgumentException("requestLocales must not be null"); //$NON-NLS-1$
        }

        this.requestId = requestId;
        this.principal = principal;
        this.idContext = idContext;
        this.applicationContext = applicationContext;
        this.credentialsContext = credentialsContext;
        this.operationContextId = operationContextId;
        this.timeZone = timeZone;
        this.label = label;
        this.requestLocales = requestLocales;
        this.background = background;
        // Going through epoch milliseconds drops sub-millisecond precision; for example, 1 second
        // plus 500 nanoseconds becomes exactly 1000 ms.
        this.startInstant = Instant.ofEpochMilli(startInstant.toEpochMilli());
        this.requestInterrupter = requestInterrupter;
    }

    @Nonnull
    public String getRequestId() {
        return this.requestId;
    }

    public ZoneId getTimeZone() {
        return this.timeZone;
    }

    @Nullable
    public String getLabel() {
        return this.label;
    }

    @Nonnull
    public List<String> getRequestLocales() {
        return this.requestLocales;
    }

    public boolean isBackground() {
        return background;
    }

    @Nonnull
    public IPrincipal getPrincipal() {
        return this.principal;
    }

    public IdContext getIdContext() {
        return this.idContext;
    }

    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    public CredentialsContext getCredentialsContext() {
        return this.credentialsContext;
    }

    @SuppressWarnings("unchecked")
    public <TAttr> TAttr getAttribute(Class<TAttr> attributeType) {
        G5Preconditions.checkArgumentNotNull(attributeType);
        Object attributeRef = this.attributes.get(attributeType);
        // Reading a type that was never set fails with IllegalStateException instead of returning
        // null.
        Preconditions.checkState(attributeRef != null);
        return (TAttr)attributeRef;
    }

    public <TAttr> void setAttribute(Class<TAttr> attributeType, TAttr attribute) {
        G5Preconditions.checkArgumentNotNull(attributeType);
        // Null values are refused, so a missing entry in getAttribute always means the type was
        // never set.
        G5Preconditions.checkArgumentsNotNull(attribute);
        this.attributes.put(attributeType, attribute);
    }

    @Nullable
    public OperationContextId getOperationContextId() {
        return operationContextId;
    }

    @Nonnull
    public Instant getStartInstant() {
        return startInstant;
    }

    public RequestInterrupter getRequestInterrupter() {
        // With no interrupter stored, returns a new lambda on each call whose invocation throws
        // UnsupportedOperationException.
        return Objects.requireNonNullElseGet(requestInterrupter, () -> () -> {
            throw new UnsupportedOperationException("Unsupported.");
        });
    }
}
