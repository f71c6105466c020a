package com.dravetor.cess.sds.transform.spi;

import com.dravetor.cess.sds.transform.enums.TransformRuleType;
import lombok.Data;

/**
 * How a mapping is processed: the rule type and its rule code.
 */
@Data
public class TransformRule {

    /**
     * Read from JSON by TransformRuleType code. An unknown code leaves this null.
     */
    private TransformRuleType processType;

    private String processRule;

}
