/*
 * Tests the RequestContextRegistry bean over the HTTP and ESB managers from Host. It covers when
 * request lists exist, which manager of a type gets the list, and adding, describing and removing
 * requests. It also checks counting across types and how awaitStop blocks until the lists are
 * empty. Each test gets a new container, so managed applications do not carry over.
 */
package com.e1c.g5rt.server.appengine.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class RequestContextRegistryTest {
    private static final G5ApplicationId SHOP = new G5ApplicationId("shop"); //$NON-NLS-1$

    private AnnotationConfigApplicationContext host;
    private RequestContextRegistry registry;

    @BeforeEach
    void startHost() {
        host = Host.start(Host.HttpManager.class, Host.EsbManager.class);
        registry = host.getBean(RequestContextRegistry.class);
    }

    @AfterEach
    void stopHost() {
        host.close();
    }

    /**
     * A second HTTP manager, used only to see which of two managers of one type the registry uses.
     */
    public static class SecondHttpManager extends AbstractApplicationRequestManager {
        @Override
        public RequestContextType getContextType() {
            return RequestContextType.HTTP;
        }
    }

    /**
     * SecondHttpManager is registered after HttpManager. The registry returns its list, and the
     * earlier HTTP manager gets none even though the application is managed.
     */
    @Test
    void lastManagerOfATypeWins() {
        try (AnnotationConfigApplicationContext other = Host.start(Host.HttpManager.class, Host.EsbManager.class,
            SecondHttpManager.class))
        {
            other.getBean(RequestContextRegistry.class).startManaging(SHOP);
            assertSame(other.getBean(SecondHttpManager.class).getRequestList(SHOP),
                other.getBean(RequestContextRegistry.class).getRequestList(SHOP, RequestContextType.HTTP));
            assertNull(other.getBean(Host.HttpManager.class).getRequestList(SHOP));
        }
    }

    @Test
    void oneRequestListPerTypeWhileManaged() {
        // Before startManaging an application has no lists, so null comes back rather than an
        // empty list.
        assertNull(registry.getRequestList(SHOP, RequestContextType.HTTP));
        registry.startManaging(SHOP);
        AppRequestList http = registry.getRequestList(SHOP, RequestContextType.HTTP);
        assertNotNull(http);
        assertNotSame(http, registry.getRequestList(SHOP, RequestContextType.ESB));
        // No manager reports BACKGROUND_JOB, so that type has no list even while the application
        // is managed.
        assertNull(registry.getRequestList(SHOP, RequestContextType.BACKGROUND_JOB));
        registry.stopManaging(SHOP);
        assertNull(registry.getRequestList(SHOP, RequestContextType.HTTP));
        assertNull(registry.getRequestList(SHOP, RequestContextType.ESB));
    }

    @Test
    void requestsAreTracked() {
        registry.startManaging(SHOP);
        AppRequestList http = registry.getRequestList(SHOP, RequestContextType.HTTP);
        http.addRequest("Req_1"); //$NON-NLS-1$
        http.addRequest("Req_2"); //$NON-NLS-1$
        // A repeated id throws IllegalArgumentException and leaves the count at 2.
        assertThrows(IllegalArgumentException.class, () -> http.addRequest("Req_1")); //$NON-NLS-1$
        assertEquals(2, http.requestCount());
        // getRequests returns a snapshot: the removal below leaves it holding both ids.
        List<AppRequestList.RequestInfo> snapshot = http.getRequests();
        http.removeRequest("Req_1"); //$NON-NLS-1$
        assertEquals(1, http.requestCount());
        assertEquals(Set.of("Req_1", "Req_2"), ids(snapshot)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Set.of("Req_2"), ids(http.getRequests())); //$NON-NLS-1$
    }

    @Test
    void requestsAreDescribed() {
        registry.startManaging(SHOP);
        AppRequestList http = registry.getRequestList(SHOP, RequestContextType.HTTP);
        http.addRequest("Req_1"); //$NON-NLS-1$
        // Details stay null until set.
        assertNull(http.getRequests().get(0).getDetails());
        http.setRequestDetails("Req_1", "GET /orders"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("GET /orders", http.getRequests().get(0).getDetails()); //$NON-NLS-1$
        // Marking replaces the details with "(thread id) thread name" of the calling thread, for
        // example "(1) main".
        http.markRequestWithThread("Req_1"); //$NON-NLS-1$
        Thread thread = Thread.currentThread();
        assertEquals("(" + thread.getId() + ") " + thread.getName(), http.getRequests().get(0).getDetails()); //$NON-NLS-1$ //$NON-NLS-2$
        // An unknown id throws IllegalArgumentException from both calls.
        assertThrows(IllegalArgumentException.class, () -> http.setRequestDetails("Req_9", "x")); //$NON-NLS-1$ //$NON-NLS-2$
        assertThrows(IllegalArgumentException.class, () -> http.markRequestWithThread("Req_9")); //$NON-NLS-1$
    }

    @Test
    void requestInfosSpanContextTypes() {
        // An unmanaged application gives null, not an empty list.
        assertNull(registry.getRequestInfos(SHOP));
        registry.startManaging(SHOP);
        registry.getRequestList(SHOP, RequestContextType.HTTP).addRequest("Req_1"); //$NON-NLS-1$
        registry.getRequestList(SHOP, RequestContextType.ESB).addRequest("Req_2"); //$NON-NLS-1$
        // Infos are gathered from every type's list.
        assertEquals(Set.of("Req_1", "Req_2"), ids(registry.getRequestInfos(SHOP))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void hasRequestsOnlyWhileAListHoldsOne() {
        // False both before managing and while every list is empty.
        assertFalse(registry.hasRequests(SHOP));
        registry.startManaging(SHOP);
        assertFalse(registry.hasRequests(SHOP));
        AppRequestList esb = registry.getRequestList(SHOP, RequestContextType.ESB);
        esb.addRequest("Req_1"); //$NON-NLS-1$
        assertTrue(registry.hasRequests(SHOP));
        esb.removeRequest("Req_1"); //$NON-NLS-1$
        assertFalse(registry.hasRequests(SHOP));
    }

    @Test
    void awaitStopWaitsForRunningRequestsAndRefusesNewOnes() throws Exception {
        registry.startManaging(SHOP);
        AppRequestList http = registry.getRequestList(SHOP, RequestContextType.HTTP);
        http.addRequest("Req_1"); //$NON-NLS-1$

        // awaitStop blocks, so it runs on its own thread.
        Thread stopper = new Thread(() -> registry.awaitStop(SHOP));
        stopper.start();
        // Spins until the stopper parks inside awaitStop, after which stopping has begun. If the
        // thread ended instead, the isAlive check below fails.
        while (stopper.isAlive() && stopper.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        assertThrows(IllegalStateException.class, () -> http.addRequest("Req_2")); //$NON-NLS-1$
        assertTrue(stopper.isAlive());

        http.removeRequest("Req_1"); //$NON-NLS-1$
        // A bounded join makes an awaitStop that never returns fail the test instead of hanging
        // it.
        stopper.join(10_000);
        assertFalse(stopper.isAlive());
    }

    /**
     * Comparing as sets ignores the order of the listed requests.
     */
    private static Set<String> ids(List<AppRequestList.RequestInfo> infos) {
        return infos.stream().map(AppRequestList.RequestInfo::getRequestId).collect(Collectors.toSet());
    }
}
