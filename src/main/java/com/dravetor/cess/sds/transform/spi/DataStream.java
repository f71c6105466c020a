package com.dravetor.cess.sds.transform.spi;

import com.dravetor.cess.sds.transform.enums.PipelineStatus;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * A data pipeline. It is addressed by id, or by streamKey to start it.
 */
@Data
public class DataStream {
    private Integer id;
    private Integer projectId;
    private String streamKey;
    private String name;
    private PipelineStatus status;
    /**
     * Starts as an empty map, as DataMapping's does.
     */
    private Map<String, String> labelMap = new HashMap<>();
}
