package com.dravetor.cess.sds.trait.spi;

import com.dravetor.cess.sds.trait.enums.ImportFeatureType;
import lombok.Data;

/**
 * The job that importData starts for a trait.
 */
@Data
public class ImporterJob {
    private Integer id;
    private Integer projectId;
    private Integer dataTraitId;
    /**
     * Read from JSON by ImportFeatureType code, so "FLOWENGINE" gives FLDAG.
     */
    private ImportFeatureType importFeatureType;
    private String sourceType;
    private String status;
}
