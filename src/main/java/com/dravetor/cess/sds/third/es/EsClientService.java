/*
 * Builds an Elasticsearch high-level client and a separate low-level client builder from the same
 * host list and credential parameters, both through EsUtils. The object holds both until close()
 * is called, and close() releases only the high-level client.
 */
package com.dravetor.cess.sds.third.es;

import com.dravetor.cess.sds.third.ThirdService;

import java.io.IOException;
import java.util.Map;

import lombok.Data;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class EsClientService extends ThirdService {

    private static final Logger log = LoggerFactory.getLogger(EsClientService.class);

    private RestHighLevelClient esClient;

    private RestClientBuilder esBuilder;

    private Map<String, Object> parameters;

    public EsClientService(String esNode, Map<String, Object> parameters) {
        this.esClient = EsUtils.newClient(esNode, parameters);
        // The builder comes from its own RestClient.builder call, so it shares no connection with
        // esClient, and close() leaves it alone.
        this.esBuilder = EsUtils.newBuilder(esNode, parameters);
    }

    @Override
    public void close() {
        if (esClient != null) {
            try {
                esClient.close();
            } catch (IOException e) {
                // A failed close is logged and swallowed, so callers of close() never receive the
                // IOException.
                log.warn("esClient close failed");
            }
        }
    }
}
