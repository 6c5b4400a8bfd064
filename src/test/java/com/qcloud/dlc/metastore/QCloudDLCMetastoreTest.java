/*
 * Runs QCloudDLCMetastore against the stub DlcClient loaded from a JSON catalog and checks the
 * Hive objects it builds, its argument checks, table updates, lock states, paging and retries. Two
 * helpers wrap the stub in anonymous subclasses that each override one call: one fabricates
 * database pages and records their offsets, the other fails a set number of times with a given
 * error code and counts attempts. Both write to the offsets list and the calls counter, which the
 * test methods read after the metastore call returns.
 */
package com.qcloud.dlc.metastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.dlc.v20210125.DlcClient;
import com.tencentcloudapi.dlc.v20210125.models.DatabaseInfo;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSDatabaseRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSDatabaseResponse;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTableRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDatabasesRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDatabasesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.metastore.api.DataOperationType;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.LockComponent;
import org.apache.hadoop.hive.metastore.api.LockLevel;
import org.apache.hadoop.hive.metastore.api.LockRequest;
import org.apache.hadoop.hive.metastore.api.LockResponse;
import org.apache.hadoop.hive.metastore.api.LockState;
import org.apache.hadoop.hive.metastore.api.LockType;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.Table;
import org.junit.Test;

public class QCloudDLCMetastoreTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    static final String CATALOG = "stubs/catalog.json";

    /**
     * JUnit 4 builds a new instance for each test method, so every test starts from the catalog
     * file with no locks and no changes left by another test.
     */
    private final DlcClient client = new DlcClient(CATALOG);
    private final QCloudDLCMetastore metastore = new QCloudDLCMetastore(new Configuration(), client);
    /**
     * Filled by the pagedDatabases client with the Offset of each DescribeDatabases request, in
     * call order.
     */
    private final List<Long> offsets = new ArrayList<>();
    /**
     * Counts DescribeDMSDatabase attempts made through the failingFirst client, including the
     * final successful one.
     */
    private int calls;

    /**
     * Needed only to declare IOException, which the client field's initializer can throw while
     * reading the catalog.
     */
    public QCloudDLCMetastoreTest() throws IOException {
    }

    @Test
    public void getAllDatabases() throws Exception {
        // The names come back in the order of the catalog file.
        assertEquals(Arrays.asList("sales", "logs"), metastore.getAllDatabases());
    }

    @Test
    public void getAllDatabasesReadsPagesOfHundredUntilTheTotalAndAtMostTenPages() throws Exception {
        // With 250 databases the pages start at 0, 100 and 200 and hold 100, 100 and 50 entries;
        // reading stops once 250 names match TotalCount.
        assertEquals(250, pagedDatabases(250).getAllDatabases().size());
        assertEquals(Arrays.asList(0L, 100L, 200L), offsets);
        offsets.clear();
        // With 5000 databases reading stops after ten pages of 100, so only 1000 names come back
        // although TotalCount is higher.
        assertEquals(1000, pagedDatabases(5000).getAllDatabases().size());
        assertEquals(10, offsets.size());
    }

    @Test
    public void getDatabase() throws Exception {
        Database database = metastore.getDatabase("sales");
        assertEquals("sales", database.getName());
        assertEquals("Orders and customers", database.getDescription());
        assertEquals("cosn://dw/sales.db", database.getLocationUri());
        assertEquals(Collections.singletonMap("team", "sales"), database.getParameters());
    }

    @Test
    public void getTable() throws Exception {
        Table table = metastore.getTable("sales", "orders");
        assertEquals("EXTERNAL_TABLE", table.getTableType());
        // FieldSchema equality compares name, type and comment together.
        assertEquals(new FieldSchema("id", "bigint", "order id"), table.getSd().getCols().get(0));
        assertEquals("cosn://dw/sales.db/orders", table.getSd().getLocation());
        assertEquals("dt", table.getPartitionKeys().get(0).getName());
        assertEquals("alice", table.getOwner());
        assertEquals("TRUE", table.getParameters().get("EXTERNAL"));
        assertEquals("select id from orders", metastore.getTable("sales", "orders_view").getViewOriginalText());
    }

    @Test
    public void tablesWithoutPartitionKeysOrAssetLeaveThemUnset() throws Exception {
        // An absent partition key list stays unset rather than becoming an empty list.
        assertFalse(metastore.getTable("sales", "orders_view").isSetPartitionKeys());
        Table events = metastore.getTable("logs", "events");
        // events has no asset data, so parameters and owner stay null instead of empty.
        assertNull(events.getParameters());
        assertNull(events.getOwner());
    }

    @Test
    public void getTableNeedsBothNamesAndTheSameNameBack() {
        // An empty database name and a null table name are refused with IllegalArgumentException,
        // not MetaException.
        assertThrows(IllegalArgumentException.class, () -> metastore.getTable("", "orders"));
        assertThrows(IllegalArgumentException.class, () -> metastore.getTable("sales", null));
        // The stub client matches names case-insensitively and so finds orders; the metastore
        // still fails because the name returned differs from the one asked for, and the message
        // names the requested table.
        MetaException e = assertThrows(MetaException.class, () -> metastore.getTable("sales", "ORDERS"));
        assertEquals("table ORDERS not found", e.getMessage());
    }

    @Test
    public void getTables() throws Exception {
        // 'CUST*' matches customers whatever the case, 'orders_view' only itself, and orders
        // matches neither; the result follows catalog order.
        List<Table> tables = metastore.getTables("sales", "CUST*|orders_view");
        assertEquals(Arrays.asList("customers", "orders_view"), tables.stream().map(Table::getTableName).collect(Collectors.toList()));
        // From the same listing, customers gets an empty partition key list while orders_view
        // leaves its partition keys unset.
        assertEquals(Collections.emptyList(), tables.get(0).getPartitionKeys());
        assertFalse(tables.get(1).isSetPartitionKeys());
    }

    @Test
    public void updateTable() throws Exception {
        // Parameters, owner and columns are changed on the fetched copy, and a fresh read
        // afterwards must show all three from the client's catalog.
        Table table = metastore.getTable("sales", "orders");
        table.getParameters().put("comment", "checked");
        table.setOwner("bob");
        table.getSd().getCols().add(new FieldSchema("note", "string", null));
        metastore.updateTable("sales", table);
        Table updated = metastore.getTable("sales", "orders");
        assertEquals("checked", updated.getParameters().get("comment"));
        assertEquals("bob", updated.getOwner());
        assertEquals(table.getSd().getCols(), updated.getSd().getCols());
    }

    @Test
    public void updateTableNeedsParametersAndSendsColumnsOnlyFromAStorageDescriptor() throws Exception {
        Table table = metastore.getTable("sales", "orders");
        // With no parameters left the update is refused, and the following read shows the catalog
        // untouched, with EXTERNAL still TRUE.
        table.getParameters().clear();
        assertThrows(IllegalArgumentException.class, () -> metastore.updateTable("sales", table));
        assertEquals("TRUE", metastore.getTable("sales", "orders").getParameters().get("EXTERNAL"));

        table.getParameters().put("comment", "checked");
        // Without a storage descriptor no columns are sent, so the catalog keeps its two columns
        // while the parameter change still goes through.
        table.setSd(null);
        metastore.updateTable("sales", table);
        assertEquals(2, metastore.getTable("sales", "orders").getSd().getColsSize());
        DescribeDMSTableRequest request = new DescribeDMSTableRequest();
        request.setDbName("sales");
        request.setName("orders");
        // Read straight from the client, since a Hive FieldSchema has no partition flag; the
        // existing partition keys must still be marked as partitions.
        assertTrue(client.DescribeDMSTable(request).getPartitionKeys()[0].getIsPartition());
    }

    @Test
    public void conflictingLockWaitsUntilTheFirstIsUnlocked() throws Exception {
        // An EXCLUSIVE lock on sales.orders conflicts with any other lock type there, so the
        // SHARED_READ request after it must wait.
        LockResponse first = metastore.lock(lockRequest(LockType.EXCLUSIVE));
        LockResponse second = metastore.lock(lockRequest(LockType.SHARED_READ));
        assertEquals(LockState.ACQUIRED, first.getState());
        assertEquals(LockState.WAITING, second.getState());
        // checkLock re-evaluates the waiting lock but stays WAITING while the exclusive lock is
        // held.
        assertEquals(LockState.WAITING, metastore.checkLock(second.getLockid()).getState());
        metastore.unlock(first.getLockid());
        // After the unlock the same check finds no conflict and the lock becomes ACQUIRED.
        assertEquals(LockState.ACQUIRED, metastore.checkLock(second.getLockid()).getState());
    }

    @Test
    public void heartbeatReachesOnlyAHeldLock() throws Exception {
        long lockId = metastore.lock(lockRequest(LockType.SHARED_READ)).getLockid();
        // 7 is an arbitrary transaction id; the stub client looks up only the lock id.
        metastore.heartbeat(7L, lockId);
        metastore.unlock(lockId);
        // Once unlocked the id is unknown to the stub client, whose not-found error reaches the
        // caller as MetaException.
        assertThrows(MetaException.class, () -> metastore.heartbeat(7L, lockId));
    }

    @Test
    public void sdkErrorsAreTriedThreeTimesButAMissingResourceOnce() throws Exception {
        // ResourceNotFound is not retried: one call and then MetaException.
        assertThrows(MetaException.class, () -> failingFirst(3, "ResourceNotFound").getDatabase("sales"));
        assertEquals(1, calls);
        calls = 0;
        // InternalError is retried, and three failures in a row exhaust the attempts, so calls
        // ends at 3.
        assertThrows(MetaException.class, () -> failingFirst(3, "InternalError").getDatabase("sales"));
        assertEquals(3, calls);
        calls = 0;
        // One failure and then a success gives two calls and a normal answer.
        assertEquals("sales", failingFirst(1, "InternalError").getDatabase("sales").getName());
        assertEquals(2, calls);
    }

    private QCloudDLCMetastore failingFirst(int failures, String errorCode) throws IOException {
        // Only DescribeDMSDatabase is overridden; every other call still reaches the stub catalog.
        return new QCloudDLCMetastore(new Configuration(), new DlcClient(CATALOG) {
            @Override
            public DescribeDMSDatabaseResponse DescribeDMSDatabase(DescribeDMSDatabaseRequest request) throws TencentCloudSDKException {
                // The pre-increment counts each attempt before deciding, so the first 'failures'
                // attempts throw and later ones succeed.
                if (++calls <= failures) {
                    throw new TencentCloudSDKException("failed", errorCode);
                }
                return super.DescribeDMSDatabase(request);
            }
        });
    }

    private QCloudDLCMetastore pagedDatabases(long total) throws IOException {
        return new QCloudDLCMetastore(new Configuration(), new DlcClient(CATALOG) {
            @Override
            public DescribeDatabasesResponse DescribeDatabases(DescribeDatabasesRequest request) {
                offsets.add(request.getOffset());
                DescribeDatabasesResponse response = new DescribeDatabasesResponse();
                // A page holds entries from Offset up to min(total, Offset + Limit), e.g. total
                // 250, offset 200 and limit 100 give 50; the entries are empty because only their
                // number matters.
                response.setDatabaseList(LongStream.range(request.getOffset(), Math.min(total, request.getOffset() + request.getLimit()))
                        .mapToObj(i -> new DatabaseInfo()).toArray(DatabaseInfo[]::new));
                response.setTotalCount(total);
                return response;
            }
        });
    }

    private static LockRequest lockRequest(LockType type) {
        // A table-level component on sales.orders with operation UPDATE; only the lock type
        // differs between callers.
        LockComponent component = new LockComponent(type, LockLevel.TABLE, "sales");
        component.setTablename("orders");
        component.setOperationType(DataOperationType.UPDATE);
        return new LockRequest(Collections.singletonList(component), "test", "localhost");
    }
}
