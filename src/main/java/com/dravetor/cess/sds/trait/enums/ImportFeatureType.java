/*
 * Maps string codes to import kinds, each with a description, and Jackson builds constants from
 * the code through deserializeEnum. Codes can differ from constant names: FLDAG has the code
 * "FLOWENGINE", so lookups must use the code.
 */
package com.dravetor.cess.sds.trait.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum  ImportFeatureType {
    PDMS("PDMS", "telamon引入"),
    FLDAG("FLOWENGINE", "flowengine离线pipeline"),
    SDP("SDP", "SDP SQL引入");

    private final String code;

    private final String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    ImportFeatureType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Linear scan over the constants; an unknown or null code yields null rather than an
     * exception.
     */
    public static ImportFeatureType valueOfEnum(String code) {
        for (ImportFeatureType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    @JsonCreator
    public static ImportFeatureType deserializeEnum(String code) {
        for (ImportFeatureType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
