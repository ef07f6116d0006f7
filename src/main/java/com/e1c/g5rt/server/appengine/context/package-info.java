/**
 * Параметры методов по умолчанию не null.
 *
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.server.appengine.context;

import com.e1c.annotations.ParametersAreNonnullByDefault;
