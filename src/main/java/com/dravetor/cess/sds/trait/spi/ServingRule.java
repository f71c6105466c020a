/*
 * Lombok @Data bean pairing a processing mode with its rule string.
 */
package com.dravetor.cess.sds.trait.spi;

import com.dravetor.cess.sds.trait.enums.ServingRuleType;
import lombok.Data;

@Data
public class ServingRule {

    private ServingRuleType processType;

    private String processRule;

}
