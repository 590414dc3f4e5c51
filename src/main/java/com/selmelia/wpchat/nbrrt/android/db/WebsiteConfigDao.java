/*
 * Persists per-region website configuration in the website_config table, where region_id serves as
 * the row key. Writes use the ContentValues produced by WebsiteConfig, and updates match rows by
 * region_id. Reads map every row through MMultiRowMapper into WebsiteConfig objects, which
 * getAllWebsiteConifgsMap then indexes by region.
 */
package com.selmelia.wpchat.nbrrt.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>网站配置Dao - {@link WebsiteConfig}</li>
 * </ul>
 *
 */
public class WebsiteConfigDao extends BasicDao2 {

	public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		// Null or zero-length varargs return without a database call.
		if (websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for (WebsiteConfig websiteConfig : websiteConfigs) {
			contentValuesList.add(websiteConfig.toContentValues());
		}
		// All configs are written in a single insertBatch call on website_config.
		insertBatch("website_config", null, contentValuesList);
	}
	
	public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		if (websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		for (WebsiteConfig websiteConfig : websiteConfigs) {
			ContentValues values = websiteConfig.toContentValues();
			// region_id is removed from the values because it is the match key in the WHERE
			// clause, so only the other columns are rewritten.
			values.remove("region_id");
			// Runs one update per config; a config whose region has no existing row changes
			// nothing and is not inserted.
			update("website_config", values, "region_id=?", new String[] {websiteConfig.getRegionId()});
		}
	}

	public void removeAllWebsiteConfigs() {
		// A null where clause and null arguments mean every row is deleted.
		delete("website_config", null, null);
	}

	public List<WebsiteConfig> getAllWebsiteConfigs() {
		return query("website_config", WebsiteConfig.getAllColumns(), null, null, null, null, null,
				new MMultiRowMapper());
	}

	public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
		Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String, WebsiteConfig>();
		List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
		for (WebsiteConfig websiteConfig : websiteConfigList) {
			if (websiteConfig != null) {
				// Null entries are skipped; if two rows share a region id, the one read later
				// replaces the earlier one in the map.
				regionId2WebsiteConfigMap.put(websiteConfig.getRegionId(), websiteConfig);
			}
		}
		return regionId2WebsiteConfigMap;
	}

	private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig> {

		@Override
		public WebsiteConfig mapRow(Cursor cursor, int rowIndex) throws SQLException {
			WebsiteConfig websiteConfig = new WebsiteConfig();
			// The region id read here becomes the key used later by getAllWebsiteConifgsMap.
			String regionId = cursor.getString(cursor.getColumnIndex("region_id"));
			websiteConfig.setRegionId(regionId);
			websiteConfig.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
			websiteConfig.setWebServerUrl(cursor.getString(cursor.getColumnIndex("web_server_url")));
			websiteConfig.setWeixinServerUrl(cursor
					.getString(cursor.getColumnIndex("weixin_server_url")));
			websiteConfig.setCreditServerUrl(cursor.getString(cursor
					.getColumnIndex("credit_server_url")));
			return websiteConfig;
		}

	}
}
