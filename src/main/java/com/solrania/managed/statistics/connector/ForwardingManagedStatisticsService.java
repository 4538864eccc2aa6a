/*
 * Passes every ManagedStatisticsService call unchanged to the service returned by delegate(), so
 * subclasses override only the operations they change. delegate() is called afresh on each
 * operation, and each of the two drop overloads forwards to its own counterpart.
 */
package com.solrania.managed.statistics.connector;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;
import java.util.Set;

public abstract class ForwardingManagedStatisticsService
        implements ManagedStatisticsService
{
    /**
     * Invoked on every forwarded call with no caching, so an implementation must return a non-null
     * service each time.
     */
    protected abstract ManagedStatisticsService delegate();

    @Override
    public TableStatistics get(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns)
    {
        return delegate().get(session, tableHandle, columns);
    }

    @Override
    public void compute(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToCompute)
    {
        delegate().compute(session, tableHandle, columns, columnsToCompute);
    }

    @Override
    public void put(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, TableStatistics tableStatistics)
    {
        delegate().put(session, tableHandle, columns, tableStatistics);
    }

    @Override
    public void drop(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToDrop)
    {
        delegate().drop(session, tableHandle, columns, columnsToDrop);
    }

    @Override
    public void drop(ConnectorSession session, ConnectorTableHandle tableHandle)
    {
        delegate().drop(session, tableHandle);
    }
}
