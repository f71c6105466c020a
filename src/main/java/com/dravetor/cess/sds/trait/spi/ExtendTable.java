package com.dravetor.cess.sds.trait.spi;

import com.dravetor.cess.sds.spi.bean.enums.ExtendStorageType;
import com.dravetor.cess.sds.spi.bean.storage.EsEndPoint;
import com.dravetor.cess.sds.spi.bean.storage.HbaseEndPoint;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class ExtendTable {
    private Integer id;
    private Integer projectId;
    private String name;
    private ExtendStorageType storageType;
    private ExtendDataStage extendDataStage;
    /**
     * Starts as an empty Parameters with an empty map, so a table without parameters builds a client
     * without credentials.
     */
    private Parameters parameters = new Parameters();

    /**
     * Where the table's data is kept; only the endpoint of its storage type is set.
     */
    @Data
    public static class ExtendDataStage {
        private EsEndPoint esEndPoint;
        private HbaseEndPoint hbaseEndPoint;
    }

    @Data
    public static class Parameters {
        /**
         * Settings for the storage client, e.g. esUser and esPassword for Elasticsearch.
         */
        private Map<String, Object> parameters = new HashMap<>();
    }
}
