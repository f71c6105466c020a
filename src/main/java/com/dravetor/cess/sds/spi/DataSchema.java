/*
 * Describes one column by name, type and description, with type-insensitive equality and two
 * validation paths. equals and hashCode compare the name exactly and the type ignoring case, and
 * never look at desc. valid reports problems as a boolean, while validAndException throws a
 * ProphetException. Types are checked with TableSchemaType.toEnum, which must not return null, and
 * NullType can optionally be refused.
 */
package com.dravetor.cess.sds.spi;

import com.dravetor.pdms.telamon.enumeration.TableSchemaType;
import com.dravetor.pdms.telamon.util.StringUtil;
import com.dravetor.pdms.telamon.util.exception.ProphetErrorCode;
import com.dravetor.pdms.telamon.util.exception.ProphetException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.Serializable;

/**
 * 数据的Schema, 名称, 类型, 描述
 */
public class DataSchema implements Serializable {

    /**
     * 列名
     */
    private String name;

    /**
     * 列的数据类型
     */
    private String type;

    /**
     * 列的数据描述
     */
    private String desc;

    public DataSchema() {
    }

    public DataSchema(String name, String type, String desc) {
        this.name = name;
        this.type = type;
        this.desc = desc;
    }

    public DataSchema(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Names must match exactly, with null equal only to null, and types must match ignoring case;
     * for example ("id","INT") equals ("id","int") but not ("ID","INT").
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DataSchema)) {
            return false;
        }
        DataSchema schema = (DataSchema) obj;
        if (name != null) {
            if (!name.equals(schema.name)) {
                return false;
            }
        } else {
            if (schema.name != null) {
                return false;
            }
        }
        if (type != null) {
            return type.equalsIgnoreCase(schema.type);
        }
        return schema.type == null;
    }

    /**
     * Agrees with equals: the name as it is, and the type folded char by char the way
     * equalsIgnoreCase compares it. Desc is ignored.
     */
    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        if (type != null) {
            for (char c : type.toCharArray()) {
                result = 31 * result + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        return result;
    }

    /**
     * Returns false instead of throwing when the name or type is null or empty, or when
     * TableSchemaType.toEnum gives null for the type.
     */
    public boolean valid() {
        if (Strings.isNullOrEmpty(name) || Strings.isNullOrEmpty(type)) {
            return false;
        }
        return TableSchemaType.toEnum(type) != null;
    }

    /**
     * Skips the NullType check by default, so a column of NullType passes here.
     */
    public void validAndException() {
        validAndException(true);
    }

    public void validAndException(Boolean skipNullTypeCheck) {
        // The name is checked first, so an empty name fails with SCHEMA_COLUMN_EMPTY_ERROR even
        // when the type is also bad.
        if (StringUtil.isNullOrContainsBlank(name)) {
            throw new ProphetException(ProphetErrorCode.SCHEMA_COLUMN_EMPTY_ERROR);
        }

        // isInvalid is true when the type must be rejected: empty, or unknown to TableSchemaType.
        boolean isInvalid = Strings.isNullOrEmpty(type) || TableSchemaType.toEnum(type) == null;

        // Only when skipping is off is a type resolving to TableSchemaType.NullType also refused.
        if (!skipNullTypeCheck) {
            isInvalid = isInvalid
                    || TableSchemaType.NullType.equals(TableSchemaType.toEnum(type));
        }

        if (isInvalid) {
            // The error carries the column name as a list argument and a message naming both the
            // column and its type.
            throw new ProphetException(ProphetErrorCode.SCHEMA_TYPE_NOT_SUPPORT, Lists.newArrayList(name),
                    String.format("column: %s, not support type %s", name, type)
            );
        }
    }

    @Override
    public String toString() {
        return "DataSchema(name=" + this.getName() + ", type=" + this.getType() + ", desc=" + this.getDesc() + ")";
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
