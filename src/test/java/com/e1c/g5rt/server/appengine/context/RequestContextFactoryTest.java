/*
 * Tests the RequestContextFactory bean in a new container per test. It covers id format and
 * uniqueness across threads, and the contents of user and system request contexts. It also checks
 * typed attributes and which null arguments are refused. Each test starts its host in @BeforeEach
 * and closes it in @AfterEach, so bean state does not carry from one test to the next.
 */
package com.e1c.g5rt.server.appengine.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.CredentialsContext;
import com.e1c.g5.runtime.core.context.rapi.G5RequestContext;
import com.e1c.g5.runtime.core.context.rapi.RequestInterrupter;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.threeten.bp.ZoneId;

class RequestContextFactoryTest {
    /**
     * The nanosecond fraction matters: the start-time check expects only milliseconds to survive,
     * as a threeten Instant.
     */
    private static final Instant START = Instant.parse("2026-12-17T12:00:00.123456789Z"); //$NON-NLS-1$
    private static final ZoneId ZONE = ZoneId.of("Europe/Moscow"); //$NON-NLS-1$
    private static final IPrincipal ALICE = () -> "alice"; //$NON-NLS-1$

    private AnnotationConfigApplicationContext host;
    private RequestContextFactory factory;
    private ApplicationContext application;
    private CredentialsContext credentials;

    @BeforeEach
    void startHost() {
        host = Host.start(Host.HttpManager.class, Host.EsbManager.class);
        factory = host.getBean(RequestContextFactory.class);
        application = factory.createApplicationContext(new G5ApplicationId("shop")); //$NON-NLS-1$
        credentials = factory.createAuthenticationContext("alice", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @AfterEach
    void stopHost() {
        host.close();
    }

    @Test
    void requestIdsAreUniqueUnderConcurrentCallers() throws Exception {
        // Strips the "Req_" prefix, so "Req_41" gives 41. The next id must then be exactly Req_42,
        // so ids count up by one.
        long first = Long.parseLong(factory.nextRequestId().substring("Req_".length())); //$NON-NLS-1$
        assertEquals("Req_" + (first + 1), factory.nextRequestId()); //$NON-NLS-1$

        Set<String> ids = ConcurrentHashMap.newKeySet();
        ExecutorService callers = Executors.newFixedThreadPool(4);
        // 4000 calls spread over 4 threads. Being a set, ids would end up smaller than 4000 if any
        // id repeated.
        for (int i = 0; i < 4000; i++) {
            callers.execute(() -> ids.add(factory.nextRequestId()));
        }
        callers.shutdown();
        assertTrue(callers.awaitTermination(10, TimeUnit.SECONDS));
        // Two ids were already used above, so the rest must be first+2 through first+4001, with no
        // gap or repeat. For example, first = 10 expects Req_12 to Req_4011.
        assertEquals(IntStream.rangeClosed(2, 4001).mapToObj(n -> "Req_" + (first + n)).collect(Collectors.toSet()), //$NON-NLS-1$
            ids);
    }

    @Test
    void applicationAndCredentialsContexts() {
        assertEquals(new G5ApplicationId("shop"), application.getApplicationId()); //$NON-NLS-1$
        assertEquals("alice", credentials.getUserName()); //$NON-NLS-1$
        assertEquals("secret", credentials.getPassword()); //$NON-NLS-1$
        // A null password throws NullPointerException here, unlike the IllegalArgumentException
        // that createRequestContext gives for nulls.
        assertThrows(NullPointerException.class, () -> factory.createAuthenticationContext("bob", null)); //$NON-NLS-1$
    }

    @Test
    void userRequestContextHoldsWhatItWasGiven() {
        OperationContextId operation = new OperationContextId();
        List<String> locales = List.of("ru_RU"); //$NON-NLS-1$
        G5RequestContext context = factory.createRequestContext(application, "Req_a", START, credentials, ALICE, //$NON-NLS-1$
            operation, ZONE, "front", locales, true); //$NON-NLS-1$

        assertEquals("Req_a", context.getRequestId()); //$NON-NLS-1$
        // assertSame shows the context keeps the very objects it was given.
        assertSame(application, context.getApplicationContext());
        // The id context carries the application id in serialized form.
        assertEquals("shop", context.getIdContext().getSerializedId()); //$NON-NLS-1$
        assertSame(credentials, context.getCredentialsContext());
        assertSame(ALICE, context.getPrincipal());
        assertSame(operation, context.getOperationContextId());
        assertEquals(ZONE, context.getTimeZone());
        assertEquals("front", context.getLabel()); //$NON-NLS-1$
        assertEquals(locales, context.getRequestLocales());
        assertTrue(context.isBackground());
        assertEquals(org.threeten.bp.Instant.parse("2026-12-17T12:00:00.123Z"), context.getStartInstant()); //$NON-NLS-1$
        // Without an interrupter of its own, the context hands back one whose interrupt throws
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> context.getRequestInterrupter().interrupt());
    }

    @Test
    void attributesAreTypedAndNeverNull() {
        G5RequestContext context = factory.createRequestContext(application, "Req_b", START, credentials, ALICE, //$NON-NLS-1$
            null, ZONE, null, List.of(), false);
        // Attributes are keyed by class. Reading a class never set throws IllegalStateException
        // rather than returning null. A null value or a null key throws IllegalArgumentException.
        context.setAttribute(Integer.class, 7);
        assertEquals(7, context.getAttribute(Integer.class));
        assertThrows(IllegalStateException.class, () -> context.getAttribute(String.class));
        assertThrows(IllegalArgumentException.class, () -> context.setAttribute(String.class, null));
        assertThrows(IllegalArgumentException.class, () -> context.getAttribute(null));
    }

    @Test
    void requiredArgumentsAreChecked() {
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContext(application, null, START,
            credentials, ALICE, null, ZONE, null, List.of(), false));
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContext(application, "Req_c", null, //$NON-NLS-1$
            credentials, ALICE, null, ZONE, null, List.of(), false));
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContext(application, "Req_c", START, //$NON-NLS-1$
            credentials, ALICE, null, null, null, List.of(), false));
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContext(application, "Req_c", START, //$NON-NLS-1$
            credentials, null, null, ZONE, null, List.of(), false));
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContext(application, "Req_c", START, //$NON-NLS-1$
            credentials, ALICE, null, ZONE, null, null, false));
        assertThrows(IllegalArgumentException.class, () -> factory.createRequestContextWithInterrupter(application,
            "Req_c", START, credentials, ALICE, null, ZONE, null, List.of(), false, null)); //$NON-NLS-1$
    }

    @Test
    void contextWithInterrupterHandsItBack() {
        // A no-op is enough, because only identity is checked.
        RequestInterrupter interrupter = () -> { };
        G5RequestContext context = factory.createRequestContextWithInterrupter(application, "Req_d", START, //$NON-NLS-1$
            credentials, ALICE, null, ZONE, null, List.of(), false, interrupter);
        assertSame(interrupter, context.getRequestInterrupter());
    }

    @Test
    void systemContextRunsAsSystem() {
        // No principal is passed. The context still runs as the built-in system principal, with a
        // null label, empty locales and not background.
        G5RequestContext context = factory.createSystemRequestContext(application, "Req_e", START, credentials, //$NON-NLS-1$
            null, ZONE);
        assertSame(BuiltinPrincipals.system(), context.getPrincipal());
        assertEquals(null, context.getLabel());
        assertTrue(context.getRequestLocales().isEmpty());
        assertFalse(context.isBackground());
    }
}
