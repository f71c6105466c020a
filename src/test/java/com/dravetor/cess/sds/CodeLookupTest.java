/*
 * Checks, by reflection over twelve enum classes, that each constant is found again from its code
 * both by its static valueOfEnum and by the client's shared JSON mapper. It also checks that an
 * unknown code gives null on both paths.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.spi.DataType;
import com.dravetor.cess.sds.spi.MappingProcessType;
import com.dravetor.cess.sds.spi.ServingDataInfo;
import com.dravetor.cess.sds.spi.bean.enums.ExtendStorageType;
import com.dravetor.cess.sds.spi.bean.enums.InnerStorageType;
import com.dravetor.cess.sds.trait.enums.ImportFeatureType;
import com.dravetor.cess.sds.trait.enums.ServingFeatureType;
import com.dravetor.cess.sds.trait.enums.ServingRuleType;
import com.dravetor.cess.sds.transform.enums.PipelineStatus;
import com.dravetor.cess.sds.transform.enums.TransformRuleType;
import com.dravetor.cess.sds.transform.enums.TransformType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class CodeLookupTest {

    @Test
    void everyEnumIsFoundByItsCodeAndAnUnknownCodeGivesNull() throws Exception {
        // Two different PipelineStatus enums are listed, one fully qualified to tell it apart from
        // the imported one.
        for (Class<?> type : Arrays.asList(DataType.class, MappingProcessType.class, ServingDataInfo.ExportMode.class,
                ExtendStorageType.class, InnerStorageType.class, com.dravetor.cess.sds.spi.bean.enums.PipelineStatus.class,
                ImportFeatureType.class, ServingFeatureType.class, ServingRuleType.class, PipelineStatus.class,
                TransformRuleType.class, TransformType.class)) {
            for (Object constant : type.getEnumConstants()) {
                String code = (String) type.getMethod("getCode").invoke(constant);
                assertSame(constant, type.getMethod("valueOfEnum", String.class).invoke(null, code));
                // Wrapping the code in quotes makes a JSON string literal, so the mapper must map
                // the code, not the constant name, back to the same instance.
                assertSame(constant, FlowengineDataClient.jsonMapper.readValue("\"" + code + "\"", type));
            }
            assertNull(type.getMethod("valueOfEnum", String.class).invoke(null, "UNKNOWN"));
            assertNull(FlowengineDataClient.jsonMapper.readValue("\"UNKNOWN\"", type), type.getName());
        }
        // FLDAG's code differs from its name, so a lookup by the name gives null.
        assertSame(ImportFeatureType.FLDAG, ImportFeatureType.valueOfEnum("FLOWENGINE"));
        assertNull(ImportFeatureType.valueOfEnum("FLDAG"));
    }
}
