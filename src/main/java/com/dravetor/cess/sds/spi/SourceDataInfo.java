/*
 * Lombok-generated accessors hold a source data's ids, name, description and column schemas.
 */
package com.dravetor.cess.sds.spi;

import lombok.Data;

import java.util.List;

@Data
public class SourceDataInfo {
    private Integer id;
    private Integer projectId;
    private String name;
    private String description;
    private List<DataSchema> schema;
}
