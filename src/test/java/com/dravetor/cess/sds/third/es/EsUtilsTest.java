/*
 * Unit tests for EsUtils' value conversion and client building. Dates become epoch milliseconds
 * and BigDecimals become doubles held within ±Double.MAX_VALUE. Maps flatten to alternating key
 * and value arrays. A comma-separated "host:port" list becomes one http node per entry.
 */
package com.dravetor.cess.sds.third.es;

import org.apache.http.HttpHost;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class EsUtilsTest {

    @Test
    void systemValuesBecomeEsValues() {
        assertEquals(1000L, EsUtils.SystemType2ESType(new Date(1000)));
        // 1E400 lies beyond the double range, so the conversion is expected to clamp to
        // Double.MAX_VALUE rather than give infinity.
        assertEquals(Double.MAX_VALUE, EsUtils.SystemType2ESType(new BigDecimal("1E400")));
        assertEquals(-Double.MAX_VALUE, EsUtils.convertDecimal2Double(new BigDecimal("-1E400")));
        assertEquals(2.5, EsUtils.convertDecimal2Double(new BigDecimal("2.5")));
        assertEquals("text", EsUtils.SystemType2ESType("text"));
    }

    @Test
    void mapFlattensToKeyValuePairsInOrder() {
        // LinkedHashMap fixes the iteration order, so the flattened array can be compared element
        // by element.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", "two");
        assertArrayEquals(new Object[]{"a", 1, "b", "two"}, EsUtils.mapValue2ArrayValue(map));
    }

    @Test
    void hostListIsParsedAndAHostWithoutPortThrows() throws Exception {
        // try-with-resources closes the client. Its low-level node list shows that each host got
        // the http scheme and its own port.
        try (RestHighLevelClient client = EsUtils.newClient("es1:9200,es2:9201", Collections.emptyMap())) {
            assertEquals("http://es1:9200,http://es2:9201", client.getLowLevelClient().getNodes().stream()
                    .map(Node::getHost).map(HttpHost::toURI).collect(Collectors.joining(",")));
        }
        // An entry without ":port" is expected to fail with ArrayIndexOutOfBoundsException, both
        // for a client and for a bare builder.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> EsUtils.newClient("es1", Collections.emptyMap()));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> EsUtils.newBuilder("es1", Collections.emptyMap()));
    }
}
