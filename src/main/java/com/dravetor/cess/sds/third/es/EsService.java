/*
 * Ties one index name to the client and builder taken from an EsClientService, so several
 * index-bound services can share one connection. EsService has no close of its own; releasing the
 * client stays with the EsClientService.
 */
package com.dravetor.cess.sds.third.es;

import lombok.Data;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class EsService {

    private static final Logger log = LoggerFactory.getLogger(EsService.class);

    private RestHighLevelClient esClient;

    private String index;

    private RestClientBuilder esBuilder;

    public EsService(EsClientService esClientService, String index) {
        // Only the references are copied, so closing the EsClientService also closes the client
        // used here.
        this.esClient = esClientService.getEsClient();
        this.esBuilder = esClientService.getEsBuilder();
        this.index = index;
    }
}
