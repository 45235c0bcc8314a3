/*
 * Stores connection and cache settings under fixed keys in the shared Constant maps, where
 * OneAAServiceImpl, TenantUserCronService and CachedServiceImpl read them later. Nothing is
 * validated, and a repeated call overwrites earlier values.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.constant.Constant;

public class InitConfigServiceImpl implements InitConfigService
{
	
	/**
	 * 配置数据库连接
	 */
	public void initDatabase(String driver, String url, String username,
			String password) {
		Constant.initDataMap.put("jdbc.driver", driver);
		Constant.initDataMap.put("jdbc.url", url);
		Constant.initDataMap.put("jdbc.username", username);
		Constant.initDataMap.put("jdbc.password", password);
	}

	/**
	 * 配置keycloak连接参数
	 */
	public void initOneAA(String endpoint, String clientId, String secret) {
		Constant.initDataMap.put("oneaa.endpoint", endpoint);
		Constant.initDataMap.put("oneaa.clientId", clientId);
		Constant.initDataMap.put("oneaa.secret", secret);
	}

	/**
	 * 配置token缓存时间
	 */
	public void initTokenCachedTime(long cachedTime) {
		// CachedServiceImpl reads this value only when an instance is constructed.
		Constant.initCachedParam.put("cachedTime", cachedTime);
	}


}
