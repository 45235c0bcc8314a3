/*
 * Holds process-wide mutable state in static fields. initDataMap stores configuration values,
 * which are looked up by the jdbc and oneaa key names below. privilegeMap holds the privilege tree
 * and privilegeApiList the flattened API list, both stored by YamlPrivDaoImpl.initPolicy. Two
 * further maps cache tokens and configuration. The maps are concurrent except authCache, a
 * WeakHashMap whose entries can disappear once their key string is no longer referenced elsewhere.
 */
package com.calroro.oneaa.common.constant;

import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.CachedObject;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共静态变量
 *
 */

public class Constant {
	
	/*全局配置项读取*/
	public static Map<String, String> initDataMap = new ConcurrentHashMap<String, String>();
	
	public static final String JDBC_DRIVER = "jdbc.driver";
	public static final String JDBC_URL = "jdbc.url";
	public static final String JDBC_USERNAME = "jdbc.username";
	public static final String JDBC_PASSWORD = "jdbc.password";
	public static final String ONEAA_ENDPOINT = "oneaa.endpoint";
	public static final String ONEAA_CLIENTID = "oneaa.clientId";
	public static final String ONEAA_SECRET = "oneaa.secret";
	
	/*权限数据体*/
	public static final String PRIVILEGE_OBJ_KEY = "privilege_obj_key";
	public static Map<String, ServiceResource> privilegeMap = new ConcurrentHashMap<String, ServiceResource>();
	/**
	 * Reassigned to a fresh list on each initPolicy call rather than modified in place.
	 */
	public static List<API> privilegeApiList = new ArrayList<API>();
	
	/*Token缓存*/
	public static WeakHashMap<String, CachedObject> authCache = new WeakHashMap<String, CachedObject>();
	/*配置项缓存*/
	public static Map<String, Long> initCachedParam = new ConcurrentHashMap<String, Long>(); 
	
	public static final String TOKEN_CACHED_TIME = "cachedTime";
	
	
}
