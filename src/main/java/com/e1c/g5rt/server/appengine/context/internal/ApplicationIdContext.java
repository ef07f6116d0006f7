/*
 * Exposes one application id as an ApplicationContext. The package-private constructor means
 * instances are created inside this package, for example by the context factory.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Реализация контекста идентификатора прилоложения.
 *
 */
public final class ApplicationIdContext implements ApplicationContext {
    private final G5ApplicationId applicationId;

    ApplicationIdContext(G5ApplicationId applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public G5ApplicationId getApplicationId() {
        return applicationId;
    }
}
