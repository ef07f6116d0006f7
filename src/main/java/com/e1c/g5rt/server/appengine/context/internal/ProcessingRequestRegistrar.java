/*
 * Fans registry calls out to every ApplicationRequestManager, one per context type, so an
 * application is tracked across all request kinds together. Start and stop go to every manager,
 * and getRequestList picks one manager by type. awaitStop, getRequestInfos and hasRequests combine
 * the per-type lists of one application.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.server.appengine.context.AppRequestList;
import com.e1c.g5rt.server.appengine.context.ApplicationRequestManager;
import com.e1c.g5rt.server.appengine.context.RequestContextRegistry;
import com.e1c.g5rt.server.appengine.context.RequestContextType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Реестр запросов пользователей, учавствующих в работе приложений.
 *
 */
@Component("Applied.ApplicationProcessingRequestRegistrar")
public class ProcessingRequestRegistrar implements RequestContextRegistry {
    private final Map<RequestContextType, ApplicationRequestManager> managersByType;

    @Autowired
    public ProcessingRequestRegistrar(List<ApplicationRequestManager> managers) {
        Map<RequestContextType, ApplicationRequestManager> managersCopy = new HashMap<>();
        // Keyed by each manager's context type; if two managers report the same type, the later
        // one in the list replaces the earlier one.
        managers.forEach(manager -> managersCopy.put(manager.getContextType(), manager));
        this.managersByType = managersCopy;
    }

    @Override
    public void startManaging(G5ApplicationId applicationId) {
        managersByType.values().forEach(manager -> manager.startManaging(applicationId));
    }

    @Nullable
    @Override
    public AppRequestList getRequestList(G5ApplicationId applicationId, RequestContextType contextType) {
        ApplicationRequestManager manager = managersByType.get(contextType);
        if (manager == null) {
            // A type with no manager gives null, the same result as an unmanaged application.
            return null;
        }
        return manager.getRequestList(applicationId);
    }

    @Override
    public void stopManaging(G5ApplicationId applicationId) {
        managersByType.values().forEach(manager -> manager.stopManaging(applicationId));
    }

    @Override
    public void awaitStop(G5ApplicationId applicationId) {
        // Drains each type's list in turn; stopping is set on a list only when its turn comes, so
        // lists reached later still accept requests while an earlier one drains. Types with no
        // list are skipped.
        for (ApplicationRequestManager manager : managersByType.values()) {
            AppRequestList requestList = manager.getRequestList(applicationId);
            if (requestList != null) {
                requestList.awaitStop();
            }
        }
    }

    @Nullable
    @Override
    public List<AppRequestList.RequestInfo> getRequestInfos(G5ApplicationId applicationId) {
        List<List<AppRequestList.RequestInfo>> requestInfosPerContext = new ArrayList<>(managersByType.size());
        int totalRequestCount = 0;
        for (ApplicationRequestManager manager: managersByType.values()) {
            AppRequestList appRequestList = manager.getRequestList(applicationId);
            if (appRequestList == null) {
                // If any manager has no list for the application, the whole result is null rather
                // than a partial list.
                return null;
            }
            List<AppRequestList.RequestInfo> requestInfos = appRequestList.getRequests();
            requestInfosPerContext.add(requestInfos);
            totalRequestCount += requestInfos.size();
        }

        // Sized from the summed counts; the merged list keeps the manager iteration order.
        List<AppRequestList.RequestInfo> appRequestInfos = new ArrayList<>(totalRequestCount);
        for (List<AppRequestList.RequestInfo> contextRequestList: requestInfosPerContext) {
            appRequestInfos.addAll(contextRequestList);
        }
        return appRequestInfos;
    }

    @Override
    public boolean hasRequests(G5ApplicationId applicationId) {
        for (ApplicationRequestManager manager : managersByType.values()) {
            AppRequestList requestList = manager.getRequestList(applicationId);
            // Returns true as soon as any list of the application holds a request.
            if (requestList != null && requestList.requestCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
