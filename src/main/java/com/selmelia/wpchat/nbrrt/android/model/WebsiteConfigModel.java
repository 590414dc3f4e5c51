/*
 * Singleton that forwards website-config reads, bulk inserts and bulk deletes to a fresh
 * WebsiteConfigDao on each call. getWebsiteConfig filters the full list in memory by region id.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.db.WebsiteConfigDao;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;

import java.util.List;

/**
 * 网站配置管理模块
 */
public class WebsiteConfigModel {

    private static final WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();

    private Context context;

    private WebsiteConfigModel() {
    }

    /**
     * The stored context is overwritten on each call, though the DAO calls here do not read it.
     */
    public static WebsiteConfigModel instance(Context context) {
        websiteConfigModel.context = context;
        return websiteConfigModel;
    }

    /**
     * 查询所有的网站配置集合
     * 
     * @return WebsiteConfig集合
     */
    public List<WebsiteConfig> getAllWebsiteConfigs() {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao();
        return websiteConfigDaoAdapter.getAllWebsiteConfigs();
    }

    /**
     * A null regionId returns null without touching the DAO. Otherwise it returns the first config
     * whose region id is equal, or null if there is none. For example, with configs for regions
     * "1" and "2", asking for "2" returns the second.
     */
    public WebsiteConfig getWebsiteConfig(String regionId) {
        if (regionId != null) {
            List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
            int len = websiteConfigList.size();
            for (int i = 0; i < len; i++) {
                if (regionId.equals(websiteConfigList.get(i).getRegionId())) {
                    return websiteConfigList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 移除所有的网站配置
     */
    public void removeAllWebsiteConfigs() {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao();
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
    }

    /**
     * 添加新的网站配置
     * 
     * @param websiteConfigs
     */
    public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao();
        websiteConfigDaoAdapter.addWebsiteConfigs(websiteConfigs);
    }
}
