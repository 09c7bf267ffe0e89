/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): on a configuration class,
 * scans basePackages for @RmiApiClient interfaces and registers an HTTP proxy bean for each
 * (stub.RmiApiClientsRegistrar). Called members only.
 */
package com.garnedor.hussar.support.rmi.annotation;

import com.garnedor.hussar.support.rmi.stub.RmiApiClientsRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RmiApiClientsRegistrar.class)
public @interface RmiApiScan {

    String[] basePackages() default {};
}
