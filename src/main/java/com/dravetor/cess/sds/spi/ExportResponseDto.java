/*
 * Lombok @Data holder for export state: isReady, false by default, status, blobPrn and jobPrn.
 */
package com.dravetor.cess.sds.spi;

import lombok.Data;

@Data
public class ExportResponseDto {

    boolean isReady = false;
    String status;
    String blobPrn;
    String jobPrn;

}
