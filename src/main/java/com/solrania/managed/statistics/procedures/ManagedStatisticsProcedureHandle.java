/*
 * Base type of the two procedure parameter classes. Jackson tags each serialized handle with an
 * @type of collect_statistics or drop_statistics, and the sealed permits list lets the executor
 * switch over them exhaustively.
 */
package com.solrania.managed.statistics.procedures;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@type")
@JsonSubTypes(
{
    @JsonSubTypes.Type(value = CollectManagedStatisticsProcedureHandle.class, name = "collect_statistics"),
    @JsonSubTypes.Type(value = DropManagedStatisticsProcedureHandle.class, name = "drop_statistics"),
})
public sealed abstract class ManagedStatisticsProcedureHandle
        permits CollectManagedStatisticsProcedureHandle, DropManagedStatisticsProcedureHandle
{}
