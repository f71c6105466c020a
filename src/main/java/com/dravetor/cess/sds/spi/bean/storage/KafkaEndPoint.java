/*
 * Kafka servers list and topic, with Lombok-generated accessors and equality.
 */
package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class KafkaEndPoint {
    /**
     * ip:port,ip:port
     */
    private String servers;
    private String topic;
}
