/*
 * Starts a Spring container with two request managers, one for HTTP and one for ESB, and scans the
 * library's internal package. It then uses the factory and registry beans from that container to
 * run one application through its whole managed life. For each user argument it builds a request
 * context and files the request id in the HTTP or ESB request list, taking the two in turn. Next
 * it prints what is running and builds a system context. To stop, the main thread waits in
 * awaitStop while a second thread removes every request. startManaging must come first, because
 * unmanaged applications get no request lists.
 */
package com.e1c.g5rt.server.appengine.context.example;

import com.e1c.g5.runtime.core.context.rapi.G5RequestContext;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.appengine.context.AbstractApplicationRequestManager;
import com.e1c.g5rt.server.appengine.context.AppRequestList;
import com.e1c.g5rt.server.appengine.context.RequestContextFactory;
import com.e1c.g5rt.server.appengine.context.RequestContextRegistry;
import com.e1c.g5rt.server.appengine.context.RequestContextType;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.threeten.bp.ZoneId;

/**
 * Does the host's part: starts Spring on the library with the host's own request managers and
 * drives it for one application and its users. Usage: ExampleHost application user...
 */
public final class ExampleHost {

    /**
     * Because this manager reports HTTP, the registry hands it the HTTP request list of each
     * managed application; the registry test shows the registry and this manager return the same
     * list.
     */
    public static class HttpManager extends AbstractApplicationRequestManager {
        @Override
        public RequestContextType getContextType() {
            return RequestContextType.HTTP;
        }
    }

    /**
     * Same as HttpManager, but for ESB requests, so each managed application gets a second,
     * separate list.
     */
    public static class EsbManager extends AbstractApplicationRequestManager {
        @Override
        public RequestContextType getContextType() {
            return RequestContextType.ESB;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // Try-with-resources closes the container on every exit path, including when a missing
        // argument throws.
        try (AnnotationConfigApplicationContext host = new AnnotationConfigApplicationContext()) {
            // Managers must be registered before refresh, which creates the beans. The scan
            // supplies the factory and registry fetched below, since neither is registered here.
            host.register(HttpManager.class, EsbManager.class);
            host.scan("com.e1c.g5rt.server.appengine.context.internal"); //$NON-NLS-1$
            host.refresh();
            RequestContextFactory factory = host.getBean(RequestContextFactory.class);
            RequestContextRegistry registry = host.getBean(RequestContextRegistry.class);

            // args[0] is required: with no arguments this throws ArrayIndexOutOfBoundsException
            // before anything is managed.
            G5ApplicationId app = new G5ApplicationId(args[0]);
            // Until this call getRequestList returns null, so the addRequest below would throw
            // NullPointerException.
            registry.startManaging(app);
            System.out.println("managing " + app.serializeToString()); //$NON-NLS-1$

            // Each request id maps to the list it was added to, so the finisher can remove it from
            // the right list. LinkedHashMap keeps creation order for the "finished" lines.
            Map<String, AppRequestList> running = new LinkedHashMap<>();
            for (int i = 1; i < args.length; i++) {
                String user = args[i];
                IPrincipal principal = () -> user;
                // Each user gets a new application context, a fresh id from nextRequestId (of the
                // form Req_n), an empty password and no operation id. The label is "example", with
                // one locale, and the request is not background.
                G5RequestContext context = factory.createRequestContext(factory.createApplicationContext(app),
                    factory.nextRequestId(), Instant.now(), factory.createAuthenticationContext(user, ""), //$NON-NLS-1$
                    principal, null, ZoneId.of("Europe/Moscow"), "example", List.of("ru_RU"), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // Odd positions go to HTTP and even to ESB: for "shop a b c", a is HTTP, b is ESB
                // and c is HTTP.
                RequestContextType type = i % 2 == 1 ? RequestContextType.HTTP : RequestContextType.ESB;
                AppRequestList requestList = registry.getRequestList(app, type);
                // addRequest must come before markRequestWithThread, which throws
                // IllegalArgumentException for an unknown id. A repeated id would also throw, but
                // ids from nextRequestId do not repeat.
                requestList.addRequest(context.getRequestId());
                requestList.markRequestWithThread(context.getRequestId());
                running.put(context.getRequestId(), requestList);
                System.out.println("request " + context.getRequestId() + " " + type //$NON-NLS-1$ //$NON-NLS-2$
                    + ": application=" + context.getIdContext().getSerializedId() //$NON-NLS-1$
                    + " user=" + context.getCredentialsContext().getUserName() //$NON-NLS-1$
                    + " principal=" + context.getPrincipal().getName() //$NON-NLS-1$
                    + " zone=" + context.getTimeZone() + " label=" + context.getLabel() //$NON-NLS-1$ //$NON-NLS-2$
                    + " locales=" + context.getRequestLocales() + " background=" + context.isBackground() //$NON-NLS-1$ //$NON-NLS-2$
                    + " start=" + context.getStartInstant()); //$NON-NLS-1$
            }

            // The infos span both HTTP and ESB lists. Their details are the "(thread id) thread
            // name" text set by markRequestWithThread.
            for (AppRequestList.RequestInfo info : registry.getRequestInfos(app)) {
                System.out.println("running " + info.getRequestId() + " on " + info.getDetails()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            System.out.println("has requests: " + registry.hasRequests(app)); //$NON-NLS-1$
            // The principal argument is absent here. The factory fills in the built-in system
            // principal, whatever the credentials say.
            G5RequestContext system = factory.createSystemRequestContext(factory.createApplicationContext(app),
                factory.nextRequestId(), Instant.now(), factory.createAuthenticationContext("", ""), null, //$NON-NLS-1$ //$NON-NLS-2$
                ZoneId.of("UTC")); //$NON-NLS-1$
            System.out.println("system context principal: " + system.getPrincipal().getName()); //$NON-NLS-1$

            // Removal runs on its own thread because awaitStop blocks the main thread while any
            // request is still listed.
            Thread finisher = new Thread(() -> running.forEach((id, requestList) -> {
                requestList.removeRequest(id);
                System.out.println("finished " + id); //$NON-NLS-1$
            }));
            finisher.start();
            // While waiting, awaitStop refuses new requests; addRequest throws
            // IllegalStateException.
            registry.awaitStop(app);
            // Joining makes all "finished" lines print before the final hasRequests check.
            finisher.join();
            System.out.println("stopped, has requests: " + registry.hasRequests(app)); //$NON-NLS-1$
            // After this the registry drops the application's lists, so the next line prints null.
            registry.stopManaging(app);
            System.out.println("request list after stop: " + registry.getRequestList(app, RequestContextType.HTTP)); //$NON-NLS-1$
        }
    }
}
