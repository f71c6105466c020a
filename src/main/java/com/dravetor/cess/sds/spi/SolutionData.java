/*
 * Groups six lists of data traits, extend tables, streams, mappings and jar entries into one
 * mutable Lombok bean.
 */
package com.dravetor.cess.sds.spi;

import com.dravetor.cess.sds.trait.spi.DataTrait;
import com.dravetor.cess.sds.trait.spi.ExtendTable;
import com.dravetor.cess.sds.transform.spi.DataMapping;
import com.dravetor.cess.sds.transform.spi.DataStream;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SolutionData {
    /**
     * Each list starts empty, so getters return an empty list rather than null until a setter
     * replaces it.
     */
    private List<DataTrait> dataTraits = new ArrayList<>();
    private List<ExtendTable> extendTables = new ArrayList<>();
    private List<DataStream> dataPipelineList = new ArrayList<>();
    private List<DataMapping> dataMapping = new ArrayList<>();
    private List<FlinkJobJar> flinkJobJarList = new ArrayList<>();
    private List<FlinkJar> flinkJarList = new ArrayList<>();
}
