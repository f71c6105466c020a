/*
 * Lombok @Data generates accessors, equals, hashCode and toString for a record tying a project,
 * data trait and extend table to a serving type and rule.
 */
package com.dravetor.cess.sds.trait.spi;

import com.dravetor.cess.sds.trait.enums.ServingFeatureType;
import lombok.Data;

@Data
public class ServingRecord {


    private Integer id;

    private Integer projectId;

    private Integer dataTraitId;

    private String extendTableName;

    private ServingFeatureType servingType;

    private ServingRule servingRule;

}
