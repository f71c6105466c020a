package com.dravetor.cess.sds.third.hbase;

import com.dravetor.cess.sds.third.ThirdService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import lombok.Data;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class HBaseService extends ThirdService {

    private static final Logger log = LoggerFactory.getLogger(HBaseService.class);

    private Connection connection;

    /**
     * Builds one connection from HBase's default settings plus conf. A null pool lets the
     * connection make its own.
     */
    public HBaseService(Map<String, String> conf, ExecutorService pool) {
        Configuration configuration = HBaseConfiguration.create();
        conf.forEach(configuration::set);
        try {
            this.connection = ConnectionFactory.createConnection(configuration, pool);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        // A failed close is logged and not rethrown, as EsClientService does.
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                log.warn("hbase connection close failed");
            }
        }
    }
}
