package com.bytedance.dataplatform;

/**
 * Returns raw JSON text, which the refresher parses as {code, data}.
 */
public interface ExperimentFetcher {
    /**
     * @param configUrl 配置的地址
     * @return 获取的配置
     */
    String fetch(String configUrl);
}
