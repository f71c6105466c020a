/*
 * Mutable Lombok bean holding a source table's name, project and source ids, prn, lineNum, size
 * and HDFS URL.
 */
package com.dravetor.cess.sds.spi;

import lombok.Data;

@Data
public class SourceDataTable {
    private String name;
    private Integer projectId;
    private Integer sourceDataId;
    private String prn;
    private Long lineNum;
    private Long size;
    private String hdfsUrl;
}
