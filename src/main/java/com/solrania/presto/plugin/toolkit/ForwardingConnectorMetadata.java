/*
 * Hands the four table and column lookups of ConnectorMetadata to the object delegate() returns
 * and gives back its answers as they are, so one connector's metadata can be wrapped and only the
 * altered calls overridden. No other ConnectorMetadata method is forwarded here, so those keep the
 * interface's own default behaviour unless a subclass overrides them too.
 */
package com.solrania.presto.plugin.toolkit;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.connector.ConnectorTableSchema;
import io.trino.spi.connector.ConnectorTableVersion;
import io.trino.spi.connector.SchemaTableName;

import java.util.Map;
import java.util.Optional;

/**
 * Base decorator that passes the table and column lookups unchanged to delegate(); subclasses
 * override only the methods whose behaviour they change.
 */
public abstract class ForwardingConnectorMetadata
        implements ConnectorMetadata
{
    /**
     * Called again on each forwarded lookup and never cached, so the delegate must be ready before
     * the first call.
     */
    protected abstract ConnectorMetadata delegate();

    @Override
    public ConnectorTableHandle getTableHandle(ConnectorSession session, SchemaTableName tableName, Optional<ConnectorTableVersion> startVersion, Optional<ConnectorTableVersion> endVersion)
    {
        return delegate().getTableHandle(session, tableName, startVersion, endVersion);
    }

    @Override
    public ConnectorTableSchema getTableSchema(ConnectorSession session, ConnectorTableHandle table)
    {
        return delegate().getTableSchema(session, table);
    }

    @Override
    public Map<String, ColumnHandle> getColumnHandles(ConnectorSession session, ConnectorTableHandle tableHandle)
    {
        return delegate().getColumnHandles(session, tableHandle);
    }

    @Override
    public ColumnMetadata getColumnMetadata(ConnectorSession session, ConnectorTableHandle tableHandle, ColumnHandle columnHandle)
    {
        return delegate().getColumnMetadata(session, tableHandle, columnHandle);
    }
}
