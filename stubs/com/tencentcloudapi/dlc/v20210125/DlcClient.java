// Stand-in for the DLC SDK's client and the DLC service behind it: it answers each call from an
// in-memory catalog loaded from a JSON file.
package com.tencentcloudapi.dlc.v20210125;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.dlc.v20210125.models.*;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DlcClient {

    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private final Database[] databases;
    /**
     * Locks and table changes live only in this object, so two clients built from one catalog file
     * never see each other's; behind the SDK client they are kept by the service and shared by
     * every caller.
     */
    private final Map<Long, Lock> locks = new HashMap<>();
    private long lastLockId;

    /**
     * The catalog is a JSON array of databases, each with its Tables as DMSTableInfo objects.
     */
    public DlcClient(String catalogFile) throws IOException {
        // The SDK's DlcClient is built from a Credential and a region and sends each call to the
        // DLC service over HTTPS; this one reads the catalog file once here and never writes
        // changes back to it.
        try (Reader reader = Files.newBufferedReader(Paths.get(catalogFile))) {
            databases = GSON.fromJson(reader, Database[].class);
        }
    }

    public DescribeDMSDatabaseResponse DescribeDMSDatabase(DescribeDMSDatabaseRequest request) throws TencentCloudSDKException {
        return copy(database(request.getName()), DescribeDMSDatabaseResponse.class);
    }

    public DescribeDatabasesResponse DescribeDatabases(DescribeDatabasesRequest request) throws TencentCloudSDKException {
        DescribeDatabasesResponse response = new DescribeDatabasesResponse();
        response.setDatabaseList(Arrays.stream(databases).skip(request.getOffset()).limit(request.getLimit()).map(database -> {
            DatabaseInfo info = new DatabaseInfo();
            info.setDatabaseName(database.getName());
            return info;
        }).toArray(DatabaseInfo[]::new));
        response.setTotalCount((long) databases.length);
        return response;
    }

    public DescribeDMSTableResponse DescribeDMSTable(DescribeDMSTableRequest request) throws TencentCloudSDKException {
        DMSTableInfo info = table(database(request.getDbName()), request.getName());
        JsonObject response = GSON.toJsonTree(info.getTable()).getAsJsonObject();
        response.add("Asset", GSON.toJsonTree(info.getAsset()));
        return GSON.fromJson(response, DescribeDMSTableResponse.class);
    }

    /**
     * Matches the Hive way: '*' is any characters, '|' separates alternatives, case is ignored.
     */
    public DescribeDMSTablesResponse DescribeDMSTables(DescribeDMSTablesRequest request) throws TencentCloudSDKException {
        Pattern pattern = Pattern.compile(request.getPattern() == null ? ".*" : Arrays.stream(request.getPattern().split("\\|"))
                .map(each -> Pattern.quote(each).replace("*", "\\E.*\\Q")).collect(Collectors.joining("|")), Pattern.CASE_INSENSITIVE);
        DescribeDMSTablesResponse response = new DescribeDMSTablesResponse();
        response.setTableList(database(request.getDbName()).tables.stream()
                .filter(info -> pattern.matcher(info.getTable().getName()).matches())
                .map(info -> copy(info, DMSTableInfo.class)).toArray(DMSTableInfo[]::new));
        return response;
    }

    /**
     * Null fields are not serialized, so what the request leaves out (such as the storage block)
     * stays; its fields that DMSTable lacks are dropped when the merge is read back.
     */
    public AlterDMSTableResponse AlterDMSTable(AlterDMSTableRequest request) throws TencentCloudSDKException {
        Database from = database(request.getCurrentDbName());
        DMSTableInfo current = table(from, request.getCurrentName());
        Database to = database(request.getDbName());
        JsonObject info = GSON.toJsonTree(current).getAsJsonObject();
        JsonObject changes = GSON.toJsonTree(request).getAsJsonObject();
        changes.entrySet().forEach(change -> info.getAsJsonObject("Table").add(change.getKey(), change.getValue()));
        if (changes.has("Asset")) {
            info.add("Asset", changes.get("Asset"));
        }
        from.tables.remove(current);
        to.tables.add(GSON.fromJson(info, DMSTableInfo.class));
        return new AlterDMSTableResponse();
    }

    public LockMetaDataResponse LockMetaData(LockMetaDataRequest request) throws TencentCloudSDKException {
        Lock lock = new Lock();
        lock.components = request.getLockComponentList();
        lock.setLockId(++lastLockId);
        lock.setLockState(conflicts(lock) ? "WAITING" : "ACQUIRED");
        locks.put(lock.getLockId(), lock);
        return copy(lock, LockMetaDataResponse.class);
    }

    public CheckLockMetaDataResponse CheckLockMetaData(CheckLockMetaDataRequest request) throws TencentCloudSDKException {
        Lock lock = lock(request.getLockId());
        if ("WAITING".equals(lock.getLockState()) && !conflicts(lock)) {
            lock.setLockState("ACQUIRED");
        }
        return copy(lock, CheckLockMetaDataResponse.class);
    }

    public UnlockMetaDataResponse UnlockMetaData(UnlockMetaDataRequest request) throws TencentCloudSDKException {
        locks.remove(lock(request.getLockId()).getLockId());
        return new UnlockMetaDataResponse();
    }

    public ReportHeartbeatMetaDataResponse ReportHeartbeatMetaData(ReportHeartbeatMetaDataRequest request) throws TencentCloudSDKException {
        lock(request.getLockId());
        return new ReportHeartbeatMetaDataResponse();
    }

    private boolean conflicts(Lock lock) {
        return locks.values().stream().filter(held -> held != lock && "ACQUIRED".equals(held.getLockState()))
                .flatMap(held -> Arrays.stream(held.components))
                .anyMatch(held -> Arrays.stream(lock.components).anyMatch(component -> conflict(held, component)));
    }

    /**
     * Components overlap on one database and, where both name one, one table and partition.
     * EXCLUSIVE conflicts with every type, SHARED_WRITE also with SHARED_WRITE.
     */
    private static boolean conflict(LockComponentInfo a, LockComponentInfo b) {
        return a.getDbName().equalsIgnoreCase(b.getDbName())
                && same(a.getTableName(), b.getTableName()) && same(a.getPartition(), b.getPartition())
                && ("EXCLUSIVE".equals(a.getLockType()) || "EXCLUSIVE".equals(b.getLockType())
                || "SHARED_WRITE".equals(a.getLockType()) && "SHARED_WRITE".equals(b.getLockType()));
    }

    private static boolean same(String a, String b) {
        return a == null || b == null || a.equalsIgnoreCase(b);
    }

    private Database database(String name) throws TencentCloudSDKException {
        return found(Arrays.stream(databases).filter(database -> database.getName().equalsIgnoreCase(name)).findFirst().orElse(null), "database " + name);
    }

    private static DMSTableInfo table(Database database, String name) throws TencentCloudSDKException {
        return found(database.tables.stream().filter(info -> info.getTable().getName().equalsIgnoreCase(name)).findFirst().orElse(null), "table " + name);
    }

    private Lock lock(Long lockId) throws TencentCloudSDKException {
        return found(locks.get(lockId), "lock " + lockId);
    }

    private static <T> T found(T value, String what) throws TencentCloudSDKException {
        if (value == null) {
            throw new TencentCloudSDKException(what + " not found", "ResourceNotFound");
        }
        return value;
    }

    /**
     * Answers are copies, so a caller never holds the catalog's own objects.
     */
    private static <T> T copy(Object value, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    private static class Database extends DescribeDMSDatabaseResponse {
        private List<DMSTableInfo> tables = new ArrayList<>();
    }

    private static class Lock extends LockMetaDataResponse {
        private LockComponentInfo[] components;
    }
}
