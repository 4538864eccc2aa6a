/*
 * Resolves the catalog, schema and table name of a table handle within a session, as a
 * single-method functional interface.
 */
package com.solrania.managed.statistics;

import io.trino.spi.connector.CatalogSchemaTableName;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;

@FunctionalInterface
public interface CatalogSchemaTableNameProvider
{
    CatalogSchemaTableName get(ConnectorSession connectorSession, ConnectorTableHandle connectorTableHandle);
}
