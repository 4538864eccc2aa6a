/*
 * Declares a second runtime-retained Guice binding qualifier, separate from ForManagedStatistics,
 * for bindings that are aware of managed statistics.
 */
package com.solrania.managed.statistics.connector;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagedStatisticsAware {
}
