/*
 * Builds socket settings from an optional wpcf.properties resource and keeps the built-in default
 * for any key the file lacks. The constructor reads the file once, overrides each field whose key
 * is present, and logs each override. The getters only return those fields. A shared instance is
 * built when the class loads and is returned by getInstance, while the public constructor lets
 * callers build a fresh copy that rereads the file.
 */
package com.selmelia.base.wpcf.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取默认连接参数
 * 
 */
public class WPCFPConfig {

    /**
     * Looked up through the current thread's context class loader, so the file must sit at the
     * root of the classpath that loader sees.
     */
    private static final String CONFIG_FILENAME = "wpcf.properties";
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private int soLinger = -1;
    private int backlog = 5000;
    private int receiveBufferSize = 4096;
    private int sendBufferSize = 4096;
    private boolean enableLoggingFilter = false;
    private boolean tcpNoDelay = true;
    private boolean reuseAddress = true;

    /**
     * Created during class initialization, so if the constructor throws here (for example on a
     * malformed number), the class fails to initialize and getInstance cannot be reached.
     */
    private static WPCFPConfig instance = new WPCFPConfig();

    public WPCFPConfig() {
        String configFilename = CONFIG_FILENAME;
        Properties properties = new Properties();
        InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(configFilename);
        if (in == null) {
            // A missing resource is not an error: the empty Properties object makes every lookup
            // below return null, so every default stays.
            logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
        } else {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                // A read failure is treated like a missing file: it is logged and construction
                // continues with whatever the lookups below find.
                logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
            }
        }

        String temp = properties.getProperty("server.so.linger");
        if (temp != null) {
            // Integer.parseInt throws NumberFormatException for text such as "5k" or " 4096", and
            // that propagates out of the constructor; the same holds for the other numeric keys.
            this.soLinger = Integer.parseInt(temp);
            logger.info("Load from config file , [server.so.linger]:{}", soLinger);
        }

        temp = properties.getProperty("server.backlog");
        if (temp != null) {
            this.backlog = Integer.parseInt(temp);
            logger.info("Load from config file , [server.backlog]:{}", backlog);
        }

        temp = properties.getProperty("server.receive.buffer.size");
        if (temp != null) {
            this.receiveBufferSize = Integer.parseInt(temp);
            logger.info("Load from config file , [server.receive.buffer.size]:{}", receiveBufferSize);
        }

        temp = properties.getProperty("server.send.buffer.size");
        if (temp != null) {
            this.sendBufferSize = Integer.parseInt(temp);
            logger.info("Load from config file , [server.send.buffer.size]:{}", sendBufferSize);
        }

        temp = properties.getProperty("server.enable.logging.filter");
        if (temp != null) {
            // Matching is exact and case-sensitive: only the text true enables the flag, and any
            // other value, including TRUE, disables it.
            if ("true".equals(temp)) {
                this.enableLoggingFilter = true;
            } else {
                this.enableLoggingFilter = false;
            }
            logger.info("Load from config file , [server.enable.logging.filter]:{}", enableLoggingFilter);
        }

        temp = properties.getProperty("server.tcp.no.delay");
        if (temp != null) {
            // Because matching is exact, a value of TRUE or 1 turns this default-on flag off.
            if ("true".equals(temp)) {
                this.tcpNoDelay = true;
            } else {
                this.tcpNoDelay = false;
            }
            logger.info("Load from config file , [server.tcp.no.delay]:{}", tcpNoDelay);
        }

        temp = properties.getProperty("server.reuse.address");
        if (temp != null) {
            if ("true".equals(temp)) {
                this.reuseAddress = true;
            } else {
                this.reuseAddress = false;
            }
            logger.info("Load from config file , [server.reuse.address]:{}", reuseAddress);
        }
    }

    public int getSoLinger() {
        return soLinger;
    }

    public int getBacklog() {
        return backlog;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public boolean isEnableLoggingFilter() {
        return enableLoggingFilter;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public boolean isReuseAddress() {
        return reuseAddress;
    }

    public static WPCFPConfig getInstance() {
        return instance;
    }

}
