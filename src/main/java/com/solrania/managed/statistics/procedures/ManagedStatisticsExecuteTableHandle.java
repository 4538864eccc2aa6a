/*
 * Pairs the target table with the procedure parameters, so that the request can travel as a
 * connector execute handle and later be run by ManagedStatisticsProcedureExecutor.
 */
package com.solrania.managed.statistics.procedures;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.trino.spi.connector.ConnectorTableExecuteHandle;
import io.trino.spi.connector.SchemaTableName;

import java.util.Objects;

public record ManagedStatisticsExecuteTableHandle(SchemaTableName schemaTableName, ManagedStatisticsProcedureHandle procedureHandle)
        implements ConnectorTableExecuteHandle
{
    /**
     * The compact constructor rejects null components, so both serialized accessors always return
     * non-null values.
     */
    @JsonCreator
    public ManagedStatisticsExecuteTableHandle
    {
        Objects.requireNonNull(schemaTableName, "schemaTableName is null");
        Objects.requireNonNull(procedureHandle, "procedureHandle is null");
    }

    @JsonProperty
    @Override
    public SchemaTableName schemaTableName()
    {
        return schemaTableName;
    }

    @JsonProperty
    public ManagedStatisticsProcedureHandle procedureHandle()
    {
        return procedureHandle;
    }
}
