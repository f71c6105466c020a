/*
 * Holds where an Elasticsearch index lives: its node list and index name.
 */
package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class EsEndPoint {
    /**
     * [ip:port, ip:port]
     */
    private String esNode;

    private String index;
}
