// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * The application a request runs in.
 */
public interface ApplicationContext {

    G5ApplicationId getApplicationId();
}
