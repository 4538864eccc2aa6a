/*
 * Supplies a connector statistics source that refuses every request by throwing
 * UnsupportedOperationException, so any compute or fallback read routed to it fails instead of
 * returning statistics.
 */
package com.solrania.managed.statistics.connector;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;

public class FailingStatisticsProvider
        implements ConnectorStatisticsProvider
{
    @Override
    public TableStatistics get(ConnectorSession session, ConnectorTableHandle handle, Map<ColumnHandle, ColumnMetadata> analyzedColumns)
    {
        throw new UnsupportedOperationException("Not supported");
    }
}
