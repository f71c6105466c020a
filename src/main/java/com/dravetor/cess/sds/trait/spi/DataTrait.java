package com.dravetor.cess.sds.trait.spi;

import lombok.Data;

import java.util.Map;

/**
 * Found by id, or by traitKey and traitVersion together.
 */
@Data
public class DataTrait {
    private Integer id;
    private Integer projectId;
    private String traitKey;
    private String traitVersion;
    private String name;
    private Map<String, Object> connector;
}
