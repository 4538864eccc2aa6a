/*
 * Wraps a managed statistics service so that a read with no stored statistics falls back to
 * computing them through a connector provider. Every other operation goes to the wrapped service
 * through the forwarding base class.
 */
package com.solrania.managed.statistics.connector;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;

import static java.util.Objects.requireNonNull;

public final class ManagedStatisticsServiceWithFallback
        extends ForwardingManagedStatisticsService
{
    private final ManagedStatisticsService delegate;
    private final ConnectorStatisticsProvider fallback;

    public ManagedStatisticsServiceWithFallback(ManagedStatisticsService delegate, ConnectorStatisticsProvider fallback)
    {
        this.delegate = requireNonNull(delegate, "delegate is null");
        this.fallback = requireNonNull(fallback, "fallback is null");
    }

    @Override
    protected ManagedStatisticsService delegate()
    {
        return delegate;
    }

    @Override
    public TableStatistics get(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns)
    {
        TableStatistics primary = delegate.get(session, tableHandle, columns);
        // Emptiness is the only sign of a miss; DefaultManagedStatisticsService returns
        // TableStatistics.empty() when its client has no entry.
        if (!primary.isEmpty()) {
            return primary;
        }
        // The fallback result is returned as it is and not stored; with FailingStatisticsProvider
        // as the fallback, a miss becomes an UnsupportedOperationException.
        return fallback.get(session, tableHandle, columns);
    }
}
