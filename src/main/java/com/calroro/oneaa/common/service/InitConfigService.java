package com.calroro.oneaa.common.service;

/**
 * Each method writes into Constant's shared maps, which the services read.
 */
public interface InitConfigService {
	/**
	 * 初始化数据库连接
	 * @param driver
	 * @param url
	 * @param username
	 * @param password
	 */
	void initDatabase(String driver, String url, String username, String password);
	
	/**
	 * 初始化keycloak连接
	 * @param endpoint
	 * @param clientId
	 * @param secret
	 */
	void initOneAA(String endpoint, String clientId, String secret);
	
	/**
	 * 初始化token缓存时间
	 * @param cachedTime
	 */
	void initTokenCachedTime(long cachedTime);

}
