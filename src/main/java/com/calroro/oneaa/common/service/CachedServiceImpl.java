/*
 * Caches validated access tokens as UserInfo entries in the shared Constant.authCache map, keyed
 * by the token string. getCachedObject serves a cached entry while it is still fresh and otherwise
 * calls validateAndCache. validateAndCache asks oneAAService to validate the token under authLock,
 * then stores or evicts the entry. All timestamps are epoch seconds.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.entity.CachedObject;
import com.calroro.oneaa.common.entity.UserInfo;
import com.calroro.oneaa.common.exception.AuthenticationFailureException;
import com.calroro.oneaa.common.utils.Utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CachedServiceImpl {
	private static final Logger logger = LogManager.getLogger(CachedServiceImpl.class); 
	private Lock authLock = new ReentrantLock();
	//keycloak服务缓存时间默认30秒
	private long cachedTime = (Constant.initCachedParam.get("cachedTime")==null)?30:Constant.initCachedParam.get("cachedTime");
	public OneAAService oneAAService = new OneAAServiceImpl();
	
	/**
	 * 从缓存中获取对象
	 * @param accessToken
	 * @return
	 */
	public UserInfo getCachedObject(String accessToken) throws  AuthenticationFailureException {
		CachedObject cachedObj = Constant.authCache.get(accessToken);
        UserInfo userInfo = null;
		if(cachedObj == null){
			//如果查询不到缓存里存的用户信息，则重新发请求验证
			userInfo = validateAndCache(accessToken);

		}else{
			long time = System.currentTimeMillis()/1000;
			logger.debug("系统时间："+time);
			System.out.println("系统时间："+time);
			long expiredTime = ((UserInfo) cachedObj.getObject()).getExpiredTime();//token过期的时间
			long cachedAt = cachedObj.getExpiresAt();//缓存的时间
			logger.debug("keycloak过期时间："+expiredTime);
			logger.debug("缓存的时间："+cachedTime);
			logger.debug("时间差："+(time - cachedTime));
			System.out.println("keycloak过期时间："+expiredTime);
			System.out.println("缓存的时间："+cachedTime);
			System.out.println("时间差："+(time - cachedTime));
			//如果当前时间已过token有效期，或者当前时间已经超过了缓存的时间，则重新发请求验证
			if(time >= expiredTime || time > (cachedTime + cachedAt)){
				logger.debug("validate token: " + ((UserInfo) cachedObj.getObject()).getId() + " expired");
				System.out.println("validate token: " + ((UserInfo) cachedObj.getObject()).getId() + " expired");
				//如果在缓存中查到了用户信息，但token已过期，那么重新发请求验证
				userInfo = validateAndCache(accessToken);
			} else{
				userInfo = (UserInfo) cachedObj.getObject();
			}
		}
		return userInfo;
	}
	
	public UserInfo validateAndCache(String accessToken) throws AuthenticationFailureException {
        UserInfo userInfo = null;
		try {
			authLock.lock();
			userInfo = oneAAService.isValidateToken(accessToken);
			logger.debug("response[validateAndCache]=="+ Utils.beanToJson(userInfo));
			// A null result evicts any earlier entry for this token so later calls revalidate; an
			// exception from the service propagates past the finally unlock and leaves the cache
			// unchanged.
			if(userInfo != null){
				long cachedAt = System.currentTimeMillis()/1000;
				Constant.authCache.put(accessToken, new CachedObject(cachedAt, userInfo));
				logger.debug("authenticate cached user: " + userInfo.getId() + ", expiresAt: " + cachedAt);
			} else if(Constant.authCache.containsKey(accessToken)){
				Constant.authCache.remove(accessToken);
			}
			return userInfo;
		}
		finally
		{
			authLock.unlock();
		}
	}
}
