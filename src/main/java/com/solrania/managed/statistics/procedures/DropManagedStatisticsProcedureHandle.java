/*
 * Immutable, JSON-serializable parameters for one statistics drop.
 * ManagedStatisticsExecuteTableHandle carries it, and ManagedStatisticsProcedureExecutor reads it.
 */
package com.solrania.managed.statistics.procedures;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class DropManagedStatisticsProcedureHandle
        extends ManagedStatisticsProcedureHandle
{
    /**
     * An empty Optional makes the executor call the whole-table drop. A present set must be
     * non-empty and name existing columns.
     */
    private final Optional<Set<String>> columns;

    @JsonCreator
    public DropManagedStatisticsProcedureHandle(Optional<Set<String>> columns)
    {
        this.columns = Objects.requireNonNull(columns, "columns is null");
    }

    @JsonProperty
    public Optional<Set<String>> getColumns()
    {
        return columns;
    }

    @Override
    public String toString()
    {
        MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        // When columns is empty, the output has no columns entry.
        columns.ifPresent(value -> toStringHelper.add("columns", value));
        return toStringHelper.toString();
    }
}
