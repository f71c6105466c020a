/*
 * Locates an RTIDB table through ZooKeeper and names its time column.
 */
package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class RtidbEndPoint {
    private String zkEndpoints;
    private String zkRootPath;
    private String tableName;
    private String timeColumn;
}
