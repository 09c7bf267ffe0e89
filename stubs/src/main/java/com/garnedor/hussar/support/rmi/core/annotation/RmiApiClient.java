/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): marks an interface whose
 * methods send HTTP requests; @RmiApiScan registers a proxy bean for it.
 */
package com.garnedor.hussar.support.rmi.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RmiApiClient {
}
