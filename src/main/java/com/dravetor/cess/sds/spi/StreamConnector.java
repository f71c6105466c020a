package com.dravetor.cess.sds.spi;

import lombok.Data;

import java.util.Map;

/**
 * The ids in the register paths are read from projectId and dataId.
 */
@Data
public class StreamConnector {
    private Integer id;
    private Integer projectId;
    private Integer dataId;
    private DataType dataType;
    private Map<String, String> config;
}
