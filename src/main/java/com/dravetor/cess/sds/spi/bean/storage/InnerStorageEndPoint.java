/*
 * Groups the PDMS and Kafka endpoints of a link's internal storage.
 */
package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class InnerStorageEndPoint {
    private PdmsEndPoint pdmsEndPoint;
    private KafkaEndPoint kafkaEndPoint;
}
