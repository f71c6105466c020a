/*
 * Unit tests for DataSchema's column checks and equality. valid() is asserted as a boolean.
 * validAndException is asserted through failure(), which keeps only the thrown error code. equals
 * and hashCode are checked together, the latter through a HashSet.
 */
package com.dravetor.cess.sds.spi;

import com.dravetor.pdms.telamon.util.exception.ProphetErrorCode;
import com.dravetor.pdms.telamon.util.exception.ProphetException;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.*;

class DataSchemaTest {

    /**
     * Runs the check, requires a ProphetException and returns only its error code, so each case
     * compares codes and never messages.
     */
    private static ProphetErrorCode failure(DataSchema schema, Boolean skipNullTypeCheck) {
        return assertThrows(ProphetException.class, () -> schema.validAndException(skipNullTypeCheck)).getErrorCode();
    }

    @Test
    void validNeedsNameAndKnownTypeInAnyCase() {
        assertTrue(new DataSchema("age", "inttype").valid());
        assertFalse(new DataSchema("", "IntType").valid());
        assertFalse(new DataSchema("age", "Integer").valid());
    }

    @Test
    void validAndExceptionChecksNameBeforeTypeAndNullTypeOnlyWhenAsked() {
        // "my age" holds a space and "Integer" is also an unknown type, yet the expected code is
        // the name one, which pins the name check as running first.
        assertEquals(ProphetErrorCode.SCHEMA_COLUMN_EMPTY_ERROR, failure(new DataSchema("my age", "Integer"), true));
        assertEquals(ProphetErrorCode.SCHEMA_COLUMN_EMPTY_ERROR, failure(new DataSchema(null, "IntType"), true));
        assertEquals(ProphetErrorCode.SCHEMA_TYPE_NOT_SUPPORT, failure(new DataSchema("age", "Integer"), true));
        // A null type must fail as an unsupported type, not as an empty column.
        assertEquals(ProphetErrorCode.SCHEMA_TYPE_NOT_SUPPORT, failure(new DataSchema("age", null), true));
        // The no-argument form must accept NullType, while passing false on the next line must
        // reject it with SCHEMA_TYPE_NOT_SUPPORT.
        new DataSchema("age", "NullType").validAndException();
        assertEquals(ProphetErrorCode.SCHEMA_TYPE_NOT_SUPPORT, failure(new DataSchema("age", "NullType"), false));
        new DataSchema("age", "IntType").validAndException(false);
    }

    @Test
    void equalsIgnoresTypeCaseAndDescription() {
        // Equal here although type case and description both differ.
        assertEquals(new DataSchema("age", "IntType", "years"), new DataSchema("age", "INTTYPE", "other"));
        assertNotEquals(new DataSchema("age", "IntType"), new DataSchema("Age", "IntType"));
        assertNotEquals(new DataSchema("age", "IntType"), new DataSchema("age", null));
        assertEquals(new DataSchema(), new DataSchema());
        assertNotEquals(new DataSchema("age", "IntType"), "age");
        // Two schemas that differ only in type case must collapse to one HashSet entry, so
        // hashCode has to ignore type case as equals does.
        assertEquals(1, new HashSet<>(Arrays.asList(new DataSchema("age", "IntType"), new DataSchema("age", "INTTYPE"))).size());
    }
}
