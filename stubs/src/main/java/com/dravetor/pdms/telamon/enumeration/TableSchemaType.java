package com.dravetor.pdms.telamon.enumeration;

/**
 * Stand-in for the maker's column types, written from this project's callers: the types a column
 * schema may name, NullType among them.
 */
public enum TableSchemaType {
    BooleanType,
    ShortType,
    IntType,
    LongType,
    FloatType,
    DoubleType,
    DecimalType,
    StringType,
    DateType,
    TimestampType,
    BinaryType,
    NullType;

    /**
     * Finds the type by name ignoring case; null when the name is null or unknown.
     */
    public static TableSchemaType toEnum(String type) {
        for (TableSchemaType schemaType : values()) {
            if (schemaType.name().equalsIgnoreCase(type)) {
                return schemaType;
            }
        }
        return null;
    }
}
