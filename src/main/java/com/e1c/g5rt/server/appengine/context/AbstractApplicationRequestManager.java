/*
 * Tracks the requests currently running for each managed application, with one request list per
 * application id, and lets a shutdown wait until those requests finish. startManaging creates a
 * fresh list. getRequestList hands that list to callers, who add and remove request ids as
 * requests begin and end. awaitStop on a list refuses new additions and blocks until the list is
 * empty, while stopManaging only forgets the list. Subclasses supply only the context type, and
 * each list guards its map with its own lock, which also serves for wait and notify.
 */
package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.jcip.annotations.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базовая реализация менеджера запросов приложений.
 *
 */
public abstract class AbstractApplicationRequestManager implements ApplicationRequestManager {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * One entry per managed application id; the concurrent map lets start, stop and lookup run
     * from different threads without extra locking.
     */
    private final ConcurrentHashMap<G5ApplicationId, AppRequestList> requestListsByApp = new ConcurrentHashMap<>();

    @Override
    @Nonnull
    public abstract RequestContextType getContextType();

    @Override
    public void startManaging(G5ApplicationId applicationId) {
        // Calling this again for an id that is already managed replaces its list, so requests
        // registered in the earlier list can no longer be reached through getRequestList.
        requestListsByApp.put(applicationId, new AppRequestsList(applicationId));

        if (log.isTraceEnabled()) {
            log.trace("Started to manage G5Requests for app={} managed apps: {}", //$NON-NLS-1$
                applicationId, describeManagedApps());
        }
    }

    @Override
    public void stopManaging(G5ApplicationId applicationId) {
        // Only drops the list from the map; it does not wait for running requests, and a caller
        // still holding the list keeps using it.
        requestListsByApp.remove(applicationId);

        if (log.isTraceEnabled()) {
            log.trace("Stopped to manage G5Requests for app={} managed app: {}", //$NON-NLS-1$
                applicationId, describeManagedApps());
        }
    }

    @Nullable
    @Override
    public AppRequestList getRequestList(G5ApplicationId applicationId) {
        // Null when the application was never started or has already been stopped.
        return requestListsByApp.get(applicationId);
    }

    @Nonnull
    private String describeManagedApps() {
        // Used only for trace output; for example, two managed apps a and b give "a;b".
        return requestListsByApp.keySet().stream()
                .map(G5ApplicationId::toString)
                .collect(Collectors.joining(";")); //$NON-NLS-1$
    }

    /**
     * Per-application map from request id to optional details; the stopping flag moves the list
     * one way into a draining state where additions fail and awaitStop waits for removals to empty
     * the map.
     */
    private final class AppRequestsList implements AppRequestList {
        private final G5ApplicationId appId;
        /**
         * Monitor for the requests map and for the wait/notify handshake between awaitStop and
         * removeRequest.
         */
        private final Object lock = new Object();
        @GuardedBy("lock") private final Map<String, RequestThreadInfo> requests = new HashMap<>();

        /**
         * Volatile because addRequest reads it outside the lock and must see the value set by
         * awaitStop on another thread.
         */
        private volatile boolean stopping = false;

        private AppRequestsList(G5ApplicationId appId) {
            this.appId = appId;
        }

        @Override
        public void addRequest(String requestId) {
            // Once awaitStop has run, every new id is rejected with IllegalStateException; ids
            // already present are unaffected.
            if (stopping) {
                throw new IllegalStateException(
                    "AppEngine must not receive requests for stopping application " + appId.serializeToString()); //$NON-NLS-1$
            }

            synchronized (lock) {
                // putIfAbsent registers the id and detects a duplicate in one step; a duplicate
                // leaves the existing entry and its details untouched.
                if (requests.putIfAbsent(requestId, new RequestThreadInfo()) != null) {
                    throw new IllegalArgumentException(
                        "G5Request context " + requestId + " already registered"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                if (log.isTraceEnabled()) {
                    log.trace("added {}", requestId); //$NON-NLS-1$
                }
            }
        }

        @Override
        public void removeRequest(String requestId) {
            synchronized (lock) {
                requests.remove(requestId);
                // Wakes awaitStop only once the map is empty and a stop is in progress; removing
                // an unknown id changes nothing in the map.
                if (requests.size() == 0 && stopping) {
                    lock.notifyAll();
                }

                if (log.isTraceEnabled()) {
                    log.trace("removed {}", requestId); //$NON-NLS-1$
                }
            }
        }

        @Override
        public void setRequestDetails(String requestId, String details) {
            setDetails(requestId, details);
        }

        @Override
        public void markRequestWithThread(String requestId) {
            Thread thread = Thread.currentThread();
            // Records the current thread as details; for example, thread id 42 named "worker-1"
            // gives "(42) worker-1".
            setDetails(requestId, "(" + thread.getId() + ") " + thread.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public int requestCount() {
            synchronized (lock) {
                return requests.size();
            }
        }

        @Nonnull
        @Override
        public List<RequestInfo> getRequests() {
            synchronized (lock) {
                // Copies each entry under the lock into a new RequestInfo, so the returned list
                // does not change with later additions or removals.
                List<RequestInfo> result = new ArrayList<>(requests.size());
                for (var entry : requests.entrySet()) {
                    result.add(new RequestInfoImpl(entry.getKey(), entry.getValue().getDetails()));
                }
                return result;
            }
        }

        @Override
        public void awaitStop() {
            // Set before taking the lock so that new addRequest calls are refused while this
            // thread waits.
            stopping = true;
            boolean traceEnabled = log.isTraceEnabled();

            if (traceEnabled) {
                log.trace("Await G5Requests to stop {}", AppRequestsList.this); //$NON-NLS-1$
            }

            synchronized (lock) {
                if (requests.size() == 0) {
                    if (traceEnabled) {
                        log.trace("Await G5Requests to stop finished {}", AppRequestsList.this); //$NON-NLS-1$
                    }
                    return;
                }

                // Rechecks the size after every wake-up, because wait can return while the map
                // still holds requests.
                while (requests.size() != 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Rethrows the InterruptedException unchanged without declaring it; the
                        // wait is abandoned and stopping stays true.
                        throw sneakyThrow(e);
                    }
                }
            }

            if (traceEnabled) {
                log.trace("Await G5Requests to stop finished {}", AppRequestsList.this); //$NON-NLS-1$
            }
        }

        private void setDetails(String requestId, String details) {
            synchronized (lock) {
                // Details can only be set for a registered id; an unknown or already removed id
                // raises IllegalArgumentException.
                RequestThreadInfo requestThreadInfo = requests.get(requestId);
                if (requestThreadInfo == null) {
                    throw new IllegalArgumentException("There is no request with id " + requestId);
                }

                requestThreadInfo.setDetails(details);
            }
        }

        @Override
        public String toString() {
            return "AppRequestsList@" + hashCode() + //$NON-NLS-1$
                "[applicationId=[" + appId + //$NON-NLS-1$
                "], stopping=[" + stopping + //$NON-NLS-1$
                "], idsList.size=[" + requests.size() + //$NON-NLS-1$
                "]]"; //$NON-NLS-1$
        }

        /**
         * Пробрасывает проверяемое исключение без объявления его в сигнатуре.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the checked exception escapes without a throws clause;
            // the declared RuntimeException return lets callers write "throw sneakyThrow(e)".
            throw (T) thrown;
        }
    }

    private static final class RequestInfoImpl implements AppRequestList.RequestInfo {
        private final String requestId;
        private final String details;

        private RequestInfoImpl(String requestId, String details) {
            this.requestId = requestId;
            this.details = details;
        }

        @Nonnull
        @Override
        public String getRequestId() {
            return requestId;
        }

        @Nullable
        @Override
        public String getDetails() {
            return details;
        }
    }

    private static class RequestThreadInfo {
        /**
         * Volatile so that a value written under the list's lock is visible to any reader.
         */
        private volatile String details;

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
