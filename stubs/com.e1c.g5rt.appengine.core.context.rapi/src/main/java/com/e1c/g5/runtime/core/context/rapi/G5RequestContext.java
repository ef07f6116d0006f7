// Stand-in for the maker's module com.e1c.g5rt.appengine.core.context.rapi.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

/**
 * The context of one request, as its callers read it.
 */
public interface G5RequestContext {

    String getRequestId();

    ZoneId getTimeZone();

    String getLabel();

    List<String> getRequestLocales();

    boolean isBackground();

    IPrincipal getPrincipal();

    IdContext getIdContext();

    ApplicationContext getApplicationContext();

    CredentialsContext getCredentialsContext();

    <TAttr> TAttr getAttribute(Class<TAttr> attributeType);

    <TAttr> void setAttribute(Class<TAttr> attributeType, TAttr attribute);

    OperationContextId getOperationContextId();

    Instant getStartInstant();

    RequestInterrupter getRequestInterrupter();
}
