package com.dortenia.mediacenter.core.config;

import com.dortenia.mediacenter.core.util.MonitorFileUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <br>
 * Class Description: Loads configuration resources and caches them by name<br>
 * Package: com.dortenia.mediacenter.core.config<br>
 */
public class Configuration
{
    /**
     * config cache
     */
    private final static Map<String, String> configMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The cache is static, so this clears it for every instance.
     */
    public void clear()
    {
        configMap.clear();
    }

    /**
     * <p>
     * Description:load configuration from cache or file system
     * </p>
     *
     * @param configName config name
     * @return config string
     */
    public String loadConfig(String configName)
    {
        String config = configMap.get(configName);
        // A null result is cached as well, but get still returns null for it, so a missing config
        // is reloaded on every call.
        if (config == null)
        {
            config = MonitorFileUtil.load(configName);

            configMap.put(configName, config);
        }
        return config;

    }
}
