/*
 * Walks the metastore end to end against the stub DlcClient: it lists and describes databases,
 * lists tables by pattern, changes one table parameter and reads the table back, then takes two
 * identical exclusive locks and releases them. The steps depend on each other: the updated table
 * and both lock requests come from the first table the pattern returned, and the second lock's
 * state is read only after the first is unlocked.
 */
package com.qcloud.dlc.example;

import com.qcloud.dlc.metastore.QCloudDLCMetastore;
import com.tencentcloudapi.dlc.v20210125.DlcClient;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.metastore.api.DataOperationType;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.LockComponent;
import org.apache.hadoop.hive.metastore.api.LockLevel;
import org.apache.hadoop.hive.metastore.api.LockRequest;
import org.apache.hadoop.hive.metastore.api.LockResponse;
import org.apache.hadoop.hive.metastore.api.LockType;
import org.apache.hadoop.hive.metastore.api.Table;

/**
 * Does a caller's part and makes the nine metastore calls. Arguments: the catalog file of the
 * stand-in DlcClient, a database, a table pattern and a table parameter as key=value.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // args[0] is the path of the JSON catalog that the stub client loads; a wrong path fails
        // here with an IOException.
        QCloudDLCMetastore metastore = new QCloudDLCMetastore(new Configuration(), new DlcClient(args[0]));
        System.out.println("databases: " + metastore.getAllDatabases());
        Database database = metastore.getDatabase(args[1]);
        System.out.printf("database %s: %s, %s, %s%n", database.getName(), database.getDescription(),
                database.getLocationUri(), database.getParameters());
        List<Table> tables = metastore.getTables(args[1], args[2]);
        tables.forEach(Example::print);

        // Every later step works on the first table the pattern returned; a pattern with no match
        // fails here with IndexOutOfBoundsException.
        Table table = tables.get(0);
        // Limit 2 splits only at the first '=', so 'note=a=b' gives key note and value a=b; an
        // argument with no '=' yields one element, and parameter[1] then throws
        // ArrayIndexOutOfBoundsException.
        String[] parameter = args[3].split("=", 2);
        // Changes the fetched table object in place and then sends it whole; a table without asset
        // data has null parameters, as the tests show, and this line then throws
        // NullPointerException.
        table.getParameters().put(parameter[0], parameter[1]);
        metastore.updateTable(args[1], table);
        System.out.print("updated ");
        print(metastore.getTable(args[1], table.getTableName()));

        LockComponent component = new LockComponent(LockType.EXCLUSIVE, LockLevel.TABLE, args[1]);
        component.setTablename(table.getTableName());
        component.setOperationType(DataOperationType.UPDATE);
        LockRequest request = new LockRequest(Collections.singletonList(component), "example", "localhost");
        // The same exclusive request is sent twice for one table: against the stub client the
        // second conflicts with the first, so the first prints ACQUIRED and the second WAITING.
        LockResponse first = metastore.lock(request);
        LockResponse second = metastore.lock(request);
        System.out.printf("lock %d %s, lock %d %s%n", first.getLockid(), first.getState(), second.getLockid(), second.getState());
        // 0 stands in the transaction id slot; the stub client checks only that the lock id is
        // still held.
        metastore.heartbeat(0L, first.getLockid());
        metastore.unlock(first.getLockid());
        // checkLock is what moves the second lock on: with the first lock gone it no longer
        // conflicts, so the stub client turns it from WAITING to ACQUIRED during this call.
        System.out.printf("lock %d unlocked, lock %d %s%n", first.getLockid(), second.getLockid(), metastore.checkLock(second.getLockid()).getState());
        metastore.unlock(second.getLockid());
    }

    private static void print(Table table) {
        System.out.printf("table %s.%s %s: columns %s, partition keys %s, location %s, parameters %s%n",
                table.getDbName(), table.getTableName(), table.getTableType(), columns(table.getSd().getCols()),
                columns(table.getPartitionKeys()), table.getSd().getLocation(), table.getParameters());
    }

    private static String columns(List<FieldSchema> columns) {
        // Partition keys can be unset, as for a view, so null prints as []; otherwise each column
        // shows as name and type, e.g. [id bigint].
        return columns == null ? "[]" : columns.stream().map(column -> column.getName() + " " + column.getType())
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
