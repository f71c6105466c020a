package com.dravetor.cess.sds.spi;

import lombok.Data;

/**
 * The database table a source data is imported from.
 */
@Data
public class JdbcRequest {
    private String url;
    private String user;
    private String password;
    private String tableName;
}
