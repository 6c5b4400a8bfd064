/*
 * Declares the Hive metastore operations served through DLC, in Hive's Thrift types: database and
 * table reads, table listing by name pattern, table update and a lock cycle. The lock calls share
 * the id that lock returns: checkLock re-reads that lock's state, heartbeat reports on it while it
 * is held, and unlock releases it.
 */
package com.qcloud.dlc.metastore;

import java.util.List;

import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.LockRequest;
import org.apache.hadoop.hive.metastore.api.LockResponse;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.Table;

/**
 * The Hive metastore calls that are answered through the DLC API.
 */
public interface IQCloudDLCMetastore {

    Database getDatabase(String dbName) throws MetaException;

    List<String> getAllDatabases() throws MetaException;

    Table getTable(String dbName, String tableName) throws MetaException;

    List<Table> getTables(String dbName, String tablePattern) throws MetaException;

    void updateTable(String dbName, Table table) throws MetaException;

    LockResponse lock(LockRequest req) throws MetaException;

    LockResponse checkLock(Long lockId) throws MetaException;

    void unlock(Long lockId) throws MetaException;

    void heartbeat(Long txnId, Long lockId) throws MetaException;
}
