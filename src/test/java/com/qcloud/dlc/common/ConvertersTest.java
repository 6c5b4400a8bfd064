/*
 * Checks the Converters helpers that map Hive column schemas and parameter maps to and from the
 * DLC SDK's column and key-value models.
 */
package com.qcloud.dlc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencentcloudapi.dlc.v20210125.models.DMSColumn;
import com.tencentcloudapi.dlc.v20210125.models.KVPair;

import java.util.Collections;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.junit.Test;

public class ConvertersTest {

    @Test
    public void mapsColumnsBothWays() {
        FieldSchema schema = new FieldSchema("dt", "string", "day");
        // A FieldSchema turned into a partition column must carry the partition flag, yet
        // converting it back must give a FieldSchema equal by name, type and comment.
        DMSColumn column = Converters.toDMSPartitionColumn(schema);
        assertTrue(column.getIsPartition());
        assertEquals(schema, Converters.toFieldSchema(column));
    }

    @Test
    public void toParametersTakesNullAndKeepsTheLastDuplicate() {
        // A null pair array yields an empty map, not null; with pairs a=1 then a=2 the later value
        // wins, giving {a=2}.
        assertEquals(Collections.emptyMap(), Converters.toParameters(null));
        assertEquals(Collections.singletonMap("a", "2"), Converters.toParameters(new KVPair[]{pair("1"), pair("2")}));
    }

    private static KVPair pair(String value) {
        KVPair pair = new KVPair();
        pair.setKey("a");
        pair.setValue(value);
        return pair;
    }
}
