/*
 * Holds one mapping's settings as a Lombok @Data bean, which generates getters, setters, equals,
 * hashCode and toString. DataStreamService sends and receives it as a request and response body.
 */
package com.dravetor.cess.sds.transform.spi;

import com.dravetor.cess.sds.spi.DataType;
import com.dravetor.cess.sds.transform.enums.TransformType;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class DataMapping {

    /**
     * Read together with projectId to form the update path in DataStreamService.
     */
    private Integer id;

    private Integer projectId;

    private String transformKey;

    private String transformVersion;

    private String name;

    private String description;

    private DataType sourceDataType;

    private List<Integer> sourceDataIds;

    private List<String> sourceDataNames;

    private DataType targetDataType;

    private List<Integer> targetDataIds;

    private List<String> targetDataNames;

    private Boolean valid;

    private String status;

    // 使用哪种方式进行处理
    private TransformType transformType;

    // 此 mapping 如何处理,具体规则代码
    private TransformRule transformRule;

    // 流式任务Id
    private Integer dataPipelineId;

    /**
     * Starts as an empty map, so a newly constructed mapping has no null labels. The generated
     * setter can still replace it with null.
     */
    private Map<String, String> labelMap = new HashMap<>();

    private List<String> sourceDataKeys;

    private List<String> targetDataKeys;
}
