/*
 * Maps Tencent Cloud DLC SDK metadata models to Hive metastore API objects, and maps columns back
 * the other way, using stateless static helpers. Table conversion fills the table's header fields,
 * then builds a storage descriptor and partition keys through toStorageDescriptor and
 * toFieldSchema, and flattens key-value pairs with toParameters. There are two parallel table
 * paths: one takes a single-table describe response, and the other takes a table entry from a
 * list, which keeps its fields under a nested table object and its asset at the outer level.
 */
package com.qcloud.dlc.common;

import com.tencentcloudapi.dlc.v20210125.models.DMSColumn;
import com.tencentcloudapi.dlc.v20210125.models.DMSTable;
import com.tencentcloudapi.dlc.v20210125.models.DMSTableInfo;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSDatabaseResponse;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTableResponse;
import com.tencentcloudapi.dlc.v20210125.models.KVPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.SkewedInfo;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.Table;

public class Converters {

    /**
     * Description and parameters both come from the response's asset, while name and location come
     * from the response itself.
     */
    public static Database toDatabase(DescribeDMSDatabaseResponse response) {
        Database database = new Database();
        database.setName(response.getName());
        database.setDescription(response.getAsset().getDescription());
        database.setLocationUri(response.getLocation());
        database.setParameters(toParameters(response.getAsset().getParams()));
        return database;
    }

    /**
     * Returns a new mutable map that is empty when pairs is null or has no elements. A repeated
     * key keeps the last value, so pairs (a,1) then (a,2) give {a=2}.
     */
    public static Map<String, String> toParameters(KVPair[] pairs) {
        Map<String, String> parameters = new HashMap<>();
        if (ArrayUtils.isNotEmpty(pairs)) {
            Arrays.stream(pairs).forEach(pair -> parameters.put(pair.getKey(), pair.getValue()));
        }

        return parameters;
    }

    /**
     * Parameters and owner are set only when an asset is present and stay unset otherwise. The
     * storage descriptor is always set. Partition keys are set only when the array is non-null, so
     * an empty array yields an empty list rather than an unset field.
     */
    public static Table toTable(DescribeDMSTableResponse response) {
        Table table = new Table();
        table.setDbName(response.getDbName());
        table.setTableName(response.getName());
        table.setTableType(response.getType());
        table.setViewOriginalText(response.getViewOriginalText());
        table.setViewExpandedText(response.getViewExpandedText());

        if (response.getAsset() != null) {
            table.setParameters(toParameters(response.getAsset().getParams()));
            table.setOwner(response.getAsset().getOwner());
        }

        StorageDescriptor sds = toStorageDescriptor(response);
        table.setSd(sds);

        if (response.getPartitionKeys() != null) {
            List<FieldSchema> partitionKeys = Arrays.stream(response.getPartitionKeys())
                    .map(Converters::toFieldSchema)
                    .collect(Collectors.toList());
            table.setPartitionKeys(partitionKeys);
        }

        return table;
    }

    /**
     * Applies the same mapping as the response overload, but header fields and storage come from
     * the nested table while the asset comes from the outer entry.
     */
    public static Table toTable(DMSTableInfo tableInfo) {
        Table table = new Table();
        table.setDbName(tableInfo.getTable().getDbName());
        table.setTableName(tableInfo.getTable().getName());
        table.setTableType(tableInfo.getTable().getType());
        table.setViewOriginalText(tableInfo.getTable().getViewOriginalText());
        table.setViewExpandedText(tableInfo.getTable().getViewExpandedText());

        if (tableInfo.getAsset() != null) {
            table.setParameters(toParameters(tableInfo.getAsset().getParams()));
            table.setOwner(tableInfo.getAsset().getOwner());
        }

        StorageDescriptor sds = toStorageDescriptor(tableInfo.getTable());
        table.setSd(sds);

        if (tableInfo.getTable().getPartitionKeys() != null) {
            List<FieldSchema> partitionKeys = Arrays.stream(tableInfo.getTable().getPartitionKeys())
                    .map(Converters::toFieldSchema)
                    .collect(Collectors.toList());
            table.setPartitionKeys(partitionKeys);
        }

        return table;
    }

    /**
     * The column description becomes the Hive comment, and the partition flag is not carried over.
     */
    public static FieldSchema toFieldSchema(DMSColumn column) {
        return new FieldSchema(column.getName(), column.getType(), column.getDescription());
    }

    /**
     * Reverses toFieldSchema for ordinary columns and leaves the partition flag unset.
     */
    public static DMSColumn toDMSColumn(FieldSchema schema) {
        DMSColumn column = new DMSColumn();
        column.setName(schema.getName());
        column.setType(schema.getType());
        column.setDescription(schema.getComment());
        return column;
    }

    /**
     * Works like toDMSColumn but marks the column as a partition key; updateTable uses it for the
     * partition key array.
     */
    public static DMSColumn toDMSPartitionColumn(FieldSchema schema) {
        DMSColumn column = new DMSColumn();
        column.setName(schema.getName());
        column.setType(schema.getType());
        column.setDescription(schema.getComment());
        column.setIsPartition(true);

        return column;
    }

    /**
     * Columns are set only when the array has elements, so a null array and an empty array both
     * leave cols unset. Location, formats and compression are copied only when storage info is
     * present. A skewed info with empty lists and an empty map is attached in every case.
     */
    public static StorageDescriptor toStorageDescriptor(DMSTable table) {
        StorageDescriptor sds = new StorageDescriptor();
        if (ArrayUtils.isNotEmpty(table.getColumns())) {
            List<FieldSchema> cols = Arrays.stream(table.getColumns()).map(Converters::toFieldSchema).collect(Collectors.toList());
            sds.setCols(cols);
        }

        if (table.getSds() != null) {
            sds.setLocation(table.getSds().getLocation());
            sds.setInputFormat(table.getSds().getInputFormat());
            sds.setOutputFormat(table.getSds().getOutputFormat());
            sds.setCompressed(table.getSds().getCompressed());
        }

        // set empty skewedInfo
        sds.setSkewedInfo(new SkewedInfo(new ArrayList<>(), new ArrayList<>(), new HashMap<>()));
        return sds;
    }

    /**
     * Mirrors the DMSTable overload for a describe response, with the same rules for empty
     * columns, absent storage info and skewed info.
     */
    public static StorageDescriptor toStorageDescriptor(DescribeDMSTableResponse response) {
        StorageDescriptor sds = new StorageDescriptor();
        if (ArrayUtils.isNotEmpty(response.getColumns())) {
            List<FieldSchema> cols = Arrays.stream(response.getColumns()).map(Converters::toFieldSchema).collect(Collectors.toList());
            sds.setCols(cols);
        }

        if (response.getSds() != null) {
            sds.setLocation(response.getSds().getLocation());
            sds.setInputFormat(response.getSds().getInputFormat());
            sds.setOutputFormat(response.getSds().getOutputFormat());
            sds.setCompressed(response.getSds().getCompressed());
        }

        // set empty skewedInfo
        sds.setSkewedInfo(new SkewedInfo(new ArrayList<>(), new ArrayList<>(), new HashMap<>()));
        return sds;
    }

}
