/*
 * Declares a Guice binding qualifier, retained at runtime, that tells managed-statistics bindings
 * apart during injection.
 */
package com.solrania.managed.statistics.connector;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

@BindingAnnotation
@Retention(RUNTIME)
public @interface ForManagedStatistics {}
