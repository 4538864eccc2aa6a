/*
 * Builds the fully qualified name of a table by pairing a fixed catalog name with the schema and
 * table that the wrapped connector metadata reports for the handle.
 */
package com.solrania.managed.statistics;

import io.trino.spi.catalog.CatalogName;
import io.trino.spi.connector.CatalogSchemaTableName;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;

import static java.util.Objects.requireNonNull;

public class DefaultCatalogSchemaTableNameProvider
        implements CatalogSchemaTableNameProvider
{
    private final CatalogName catalogName;
    private final ConnectorMetadata metadata;

    public DefaultCatalogSchemaTableNameProvider(CatalogName catalogName, ConnectorMetadata metadata)
    {
        this.catalogName = requireNonNull(catalogName, "catalogName is null");
        this.metadata = requireNonNull(metadata, "metadata is null");
    }

    @Override
    public CatalogSchemaTableName get(ConnectorSession session, ConnectorTableHandle connectorTableHandle)
    {
        // The catalog part comes from the injected CatalogName, not from the session, so one
        // instance names tables of one catalog only; each call asks the metadata for the table
        // schema again, with no caching.
        return new CatalogSchemaTableName(
                catalogName.toString(),
                metadata.getTableSchema(session, connectorTableHandle).getTable());
    }
}
