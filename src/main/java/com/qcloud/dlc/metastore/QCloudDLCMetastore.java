/*
 * Serves Hive metastore reads, table updates and transactional locks from the Tencent Cloud DLC
 * service. Each method builds a DLC SDK request from its Hive arguments and sends it through
 * proxyCallQCloudClient, which retries the shared client and turns failures into MetaException.
 * The reply is then converted with Converters or into a LockResponse. Lock state lives on the
 * service: lock returns a lock id, and checkLock, heartbeat and unlock send that id back.
 */
package com.qcloud.dlc.metastore;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.qcloud.dlc.common.Converters;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.dlc.v20210125.DlcClient;
import com.tencentcloudapi.dlc.v20210125.models.AlterDMSTableRequest;
import com.tencentcloudapi.dlc.v20210125.models.Asset;
import com.tencentcloudapi.dlc.v20210125.models.CheckLockMetaDataRequest;
import com.tencentcloudapi.dlc.v20210125.models.CheckLockMetaDataResponse;
import com.tencentcloudapi.dlc.v20210125.models.DMSColumn;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSDatabaseRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSDatabaseResponse;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTableRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTableResponse;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTablesRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDMSTablesResponse;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDatabasesRequest;
import com.tencentcloudapi.dlc.v20210125.models.DescribeDatabasesResponse;
import com.tencentcloudapi.dlc.v20210125.models.KVPair;
import com.tencentcloudapi.dlc.v20210125.models.LockComponentInfo;
import com.tencentcloudapi.dlc.v20210125.models.LockMetaDataRequest;
import com.tencentcloudapi.dlc.v20210125.models.LockMetaDataResponse;
import com.tencentcloudapi.dlc.v20210125.models.ReportHeartbeatMetaDataRequest;
import com.tencentcloudapi.dlc.v20210125.models.UnlockMetaDataRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.LockComponent;
import org.apache.hadoop.hive.metastore.api.LockRequest;
import org.apache.hadoop.hive.metastore.api.LockResponse;
import org.apache.hadoop.hive.metastore.api.LockState;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QCloudDLCMetastore implements IQCloudDLCMetastore {

    private final Configuration conf;

    /**
     * One client is shared by every call, and each request reaches it only through
     * proxyCallQCloudClient.
     */
    private final DlcClient dlcClient;
    /**
     * Sent as the datasource connection name when listing databases and in lock, unlock and
     * heartbeat requests; checkLock does not send it.
     */
    private final String DLC_DATASOURCE_CONNECTION_DATA_LAKE_CATALOG = "DataLakeCatalog";
    private final String DLC_TABLE_TYPE_EXTERNAL_TABLE = "EXTERNAL_TABLE";
    /**
     * Counts total attempts per call, not extra retries, so 3 means one try plus two more.
     */
    private int DLC_RETRY_TIMES = 3;
    private static final Logger logger = LoggerFactory.getLogger(QCloudDLCMetastore.class);

    public QCloudDLCMetastore(Configuration conf, DlcClient dlcClient) {
        this.conf = conf;
        this.dlcClient = dlcClient;
    }

    // Calls the client up to DLC_RETRY_TIMES times; a missing resource fails at once.
    private <R> R proxyCallQCloudClient(Action<R, DlcClient, TencentCloudSDKException> action) throws MetaException {
        // Attempts run back to back with no delay. With 3 attempts, retryTimes takes 0, 1 and 2; a
        // failure at 2 makes retryTimes + 1 equal 3, so the error is thrown.
        for (int retryTimes = 0; retryTimes < DLC_RETRY_TIMES; retryTimes++) {
            try {
                return action.run(dlcClient);
            } catch (TencentCloudSDKException e) {
                // Retrying cannot make a missing resource appear, so this fails on the first
                // attempt. Other SDK errors are tried again unlogged, and the last one fails.
                if ("ResourceNotFound".equalsIgnoreCase(e.getErrorCode()) || retryTimes + 1 >= DLC_RETRY_TIMES) {
                    // Only the message is kept; the SDK exception itself is not attached as a
                    // cause.
                    throw new MetaException(e.getMessage());
                }
            } catch (Exception e) {
                // Exceptions other than the SDK's are logged on each attempt, including the last,
                // before the final one is rethrown as MetaException.
                logger.error("retry times = {}, with error:", retryTimes, e);
                if (retryTimes + 1 >= DLC_RETRY_TIMES) {
                    throw new MetaException(e.getMessage());
                }
            }
        }
        // Reached only when DLC_RETRY_TIMES is zero or less, because the final attempt always
        // returns or throws.
        return null;
    }

    @Override
    public Database getDatabase(String dbName) throws MetaException {
        DescribeDMSDatabaseRequest request = new DescribeDMSDatabaseRequest();
        request.setName(dbName);

        DescribeDMSDatabaseResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.DescribeDMSDatabase(request));

        return Converters.toDatabase(response);
    }

    @Override
    public List<String> getAllDatabases() throws MetaException {
        List<String> ret = Lists.newArrayList();
        // Fetches pages of 100 names, at most 10 pages, so at most 1000 names are returned even if
        // the total is larger. The offset is the count gathered so far: with 250 databases the
        // offsets are 0, 100 and 200, and after the third page 250 reaches the total and the loop
        // stops.
        long limit = 100;
        for (int i = 0; i < 10; i++) {
            // Creating a new request per page keeps the captured variable effectively final for
            // the lambda.
            DescribeDatabasesRequest request = new DescribeDatabasesRequest();
            request.setDatasourceConnectionName(DLC_DATASOURCE_CONNECTION_DATA_LAKE_CATALOG);
            request.setLimit(limit);
            request.setOffset((long) ret.size());
            DescribeDatabasesResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.DescribeDatabases(request));
            Arrays.stream(response.getDatabaseList()).forEach(
                    database -> ret.add(database.getDatabaseName())
            );
            if (ret.size() >= response.getTotalCount()) {
                break;
            }
        }
        return ret;
    }

    @Override
    public Table getTable(String dbName, String tableName) throws MetaException {
        Preconditions.checkArgument(StringUtils.isNotEmpty(dbName), "database is required.");
        Preconditions.checkArgument(StringUtils.isNotEmpty(tableName), "table is required.");

        DescribeDMSTableRequest request = new DescribeDMSTableRequest();
        request.setDbName(dbName);
        request.setName(tableName);

        DescribeDMSTableResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.DescribeDMSTable(request));
        // The match is exact and case-sensitive, so asking for Orders when the service returns
        // orders is reported as not found.
        if (!Objects.equals(response.getName(), tableName)) {
            throw new MetaException(String.format("table %s not found", tableName));
        }
        return Converters.toTable(response);
    }

    @Override
    public List<Table> getTables(String dbName, String tablePattern) throws MetaException {
        Preconditions.checkArgument(StringUtils.isNotEmpty(dbName), "database is required.");

        DescribeDMSTablesRequest request = new DescribeDMSTablesRequest();
        request.setDbName(dbName);
        request.setPattern(tablePattern);

        DescribeDMSTablesResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.DescribeDMSTables(request));
        // The pattern is passed to the service as given. A null or empty table list becomes an
        // empty mutable list, and each entry goes through the DMSTableInfo overload of toTable.
        return ArrayUtils.isEmpty(response.getTableList()) ?
                Lists.newArrayList() :
                Arrays.stream(response.getTableList()).map(Converters::toTable).collect(Collectors.toList());
    }

    @Override
    public void updateTable(String dbName, Table table) throws MetaException {
        Preconditions.checkArgument(StringUtils.isNotEmpty(dbName), "database is required.");
        Preconditions.checkNotNull(table, "table is required.");
        // Parameters are required because they are always sent as the asset's params; a null or
        // empty map fails here with IllegalArgumentException before any call is made.
        Preconditions.checkArgument(MapUtils.isNotEmpty(table.getParameters()), "table property is empty.");
        AlterDMSTableRequest request = new AlterDMSTableRequest();
        // The table is addressed by the dbName argument and the table's own name, while the
        // Current fields come from the Table object, so a table.getDbName() that differs from
        // dbName is sent as given.
        request.setDbName(dbName);
        request.setName(table.getTableName());
        request.setCurrentDbName(table.getDbName());
        request.setCurrentName(table.getTableName());
        request.setType(table.getTableType());
        request.setViewExpandedText(table.getViewExpandedText());
        request.setViewOriginalText(table.getViewOriginalText());

        // Columns are sent only when both the storage descriptor and its column list exist;
        // otherwise the request carries none.
        if (table.getSd() != null && table.getSd().getCols() != null) {
            List<DMSColumn> columns = new ArrayList<>();
            table.getSd().getCols().forEach(
                    each -> columns.add(Converters.toDMSColumn(each))
            );
            request.setColumns(columns.toArray(new DMSColumn[0]));
        }

        // Partition keys go in a separate array, each flagged as a partition column.
        if (table.getPartitionKeys() != null) {
            List<DMSColumn> columns = new ArrayList<>();
            table.getPartitionKeys().forEach(
                    each -> columns.add(Converters.toDMSPartitionColumn(each))
            );
            request.setPartitionKeys(columns.toArray(new DMSColumn[0]));
        }

        Map<String, String> parameters = table.getParameters();
        // Each parameter becomes one key-value pair, and the map's iteration order decides their
        // order in the array.
        KVPair[] pairs = parameters.entrySet().stream().map(entry -> {
            KVPair pair = new KVPair();
            pair.setKey(entry.getKey());
            pair.setValue(entry.getValue());
            return pair;
        }).toArray(KVPair[]::new);
        Asset asset = new Asset();
        asset.setParams(pairs);
        // The asset is labelled with the hive catalog, and the owner is copied as is and may be
        // null.
        asset.setCatalog("hive");
        asset.setOwner(table.getOwner());
        request.setAsset(asset);
        // The reply is discarded, so success means only that no MetaException was thrown.
        proxyCallQCloudClient(dlcClient -> dlcClient.AlterDMSTable(request));
    }

    @Override
    public LockResponse lock(LockRequest req) throws MetaException {
        LockMetaDataRequest request = new LockMetaDataRequest();
        request.setTxnId(req.getTxnid());
        request.setDatasourceConnectionName(DLC_DATASOURCE_CONNECTION_DATA_LAKE_CATALOG);
        request.setHostname(req.getHostname());
        request.setAgentInfo(req.getAgentInfo());
        List<LockComponent> lockComponents = req.getComponent();
        List<LockComponentInfo> lockComponentInfos = new ArrayList<>();

        // Each Hive lock component becomes one DLC component, with enums sent by constant name;
        // for example, a SHARED_READ type is sent as the string SHARED_READ. Type, level and
        // operation type must be non-null, or name() throws NullPointerException.
        for (int i = 0; i < req.getComponentSize(); i++) {
            LockComponent lockComponent = lockComponents.get(i);
            LockComponentInfo lockComponentInfo = new LockComponentInfo();
            lockComponentInfo.setDbName(lockComponent.getDbname());
            lockComponentInfo.setTableName(lockComponent.getTablename());
            lockComponentInfo.setPartition(lockComponent.getPartitionname());
            lockComponentInfo.setLockType(lockComponent.getType().name());
            lockComponentInfo.setLockLevel(lockComponent.getLevel().name());
            lockComponentInfo.setDataOperationType(lockComponent.getOperationType().name());
            lockComponentInfo.setIsAcid(lockComponent.isIsAcid());
            lockComponentInfo.setIsDynamicPartitionWrite(lockComponent.isIsDynamicPartitionWrite());
            lockComponentInfos.add(lockComponentInfo);
        }

        request.setLockComponentList(lockComponentInfos.toArray(new LockComponentInfo[0]));
        LockMetaDataResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.LockMetaData(request));
        LockResponse lockResponse = new LockResponse();
        lockResponse.setLockid(response.getLockId());
        // LockState.valueOf needs the service's state string to equal a Hive LockState constant
        // name exactly, such as ACQUIRED or WAITING; any other string throws
        // IllegalArgumentException.
        lockResponse.setState(LockState.valueOf(response.getLockState()));
        return lockResponse;
    }

    @Override
    public LockResponse checkLock(Long lockId) throws MetaException {
        CheckLockMetaDataRequest request = new CheckLockMetaDataRequest();
        // Polls the state of an existing lock id; unlike the other lock calls, it sets no
        // datasource connection name.
        request.setLockId(lockId);
        CheckLockMetaDataResponse response = proxyCallQCloudClient(dlcClient -> dlcClient.CheckLockMetaData(request));
        LockResponse lockResponse = new LockResponse();
        lockResponse.setLockid(response.getLockId());
        lockResponse.setState(LockState.valueOf(response.getLockState()));
        return lockResponse;
    }

    @Override
    public void unlock(Long lockId) throws MetaException {
        UnlockMetaDataRequest request = new UnlockMetaDataRequest();
        request.setDatasourceConnectionName(DLC_DATASOURCE_CONNECTION_DATA_LAKE_CATALOG);
        // The lock id is the one returned by lock, and the reply is discarded.
        request.setLockId(lockId);
        proxyCallQCloudClient(dlcClient -> dlcClient.UnlockMetaData(request));
    }

    @Override
    public void heartbeat(Long txnId, Long lockId) throws MetaException {
        ReportHeartbeatMetaDataRequest request = new ReportHeartbeatMetaDataRequest();
        request.setDatasourceConnectionName(DLC_DATASOURCE_CONNECTION_DATA_LAKE_CATALOG);
        // Both ids are forwarded as given, and the reply is discarded, so only a MetaException
        // signals failure.
        request.setTxnId(txnId);
        request.setLockId(lockId);
        proxyCallQCloudClient(dlcClient -> dlcClient.ReportHeartbeatMetaData(request));
    }


    /**
     * Defines the callback shape for proxyCallQCloudClient; the exception type parameter lets
     * lambdas throw the SDK's checked exception, which proxyCallQCloudClient fixes to
     * TencentCloudSDKException.
     */
    interface Action<R, C, E extends Exception> {

        R run(C client) throws E;
    }
}
