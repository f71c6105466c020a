/*
 * Mutable Lombok bean describing a write result for a project's serving table, with its status,
 * trigger time and nested job details.
 */
package com.dravetor.cess.sds.spi;

import lombok.Data;

import java.util.Date;

@Data
public class WriterResultInfo {
    private Integer projectId;
    private Integer servingDataId;
    private String tablePrn;
    private String dataType;
    private Boolean isConsume;
    private String jobUrl;
    private String statementId;
    private JobDetail jobDetail;
    private String status;
    private Date triggerTime;

    /**
     * An inner class, so an instance needs an enclosing WriterResultInfo; jobDetail stays null
     * until set.
     */
    @Data
    public class JobDetail {
        private JdbcJobDetail jdbcJobDetail = new JdbcJobDetail();
    }

    @Data
    public class JdbcJobDetail {
        private String sql;
    }
}
