package com.dravetor.cess.sds.spi;

import lombok.Data;

/**
 * The Kafka topic a source data is imported from.
 */
@Data
public class KafkaRequestDto {
    private String servers;
    private String topic;
}
