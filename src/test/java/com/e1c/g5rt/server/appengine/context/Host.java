/*
 * Builds a test container the way a host does: it registers the given managers, scans the internal
 * package and refreshes. Callers own the returned context and must close it. The nested managers
 * supply one manager each for HTTP and ESB.
 */
package com.e1c.g5rt.server.appengine.context;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the library as its Spring host does: scans the internal package and registers the
 * caller's request managers.
 */
final class Host {

    private Host() {
    }

    /**
     * Several managers of one type may be passed; the registry test relies on that.
     */
    static AnnotationConfigApplicationContext start(Class<?>... managers) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(managers);
        context.scan("com.e1c.g5rt.server.appengine.context.internal"); //$NON-NLS-1$
        context.refresh();
        return context;
    }

    public static class HttpManager extends AbstractApplicationRequestManager {
        @Override
        public RequestContextType getContextType() {
            return RequestContextType.HTTP;
        }
    }

    public static class EsbManager extends AbstractApplicationRequestManager {
        @Override
        public RequestContextType getContextType() {
            return RequestContextType.ESB;
        }
    }
}
