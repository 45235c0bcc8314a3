/*
 * Implements the identity lookups as HTTP GET calls against the endpoint stored under
 * oneaa.endpoint in Constant.initDataMap, mapping JSON fields onto UserInfo and Tenant. Token
 * validation sends the caller's token as a Bearer header, while the other lookups go through
 * Utils.getHttp with the configured client id and secret. Null or blank ids return null without a
 * request, and a non-200 reply yields an empty object or list rather than an error.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.entity.ResponseObj;
import com.calroro.oneaa.common.entity.Tenant;
import com.calroro.oneaa.common.entity.UserInfo;
import com.calroro.oneaa.common.exception.AuthenticationFailureException;
import com.calroro.oneaa.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OneAAServiceImpl implements OneAAService {
	private static final Logger LOG = LogManager.getLogger(OneAAServiceImpl.class);

	/**
	 * 验证token是否有效
	 * @param accessToken
	 * @return
	 */
	public UserInfo isValidateToken(String accessToken)  {
		// A new client is created for each call; the finally block shuts down its connection
		// manager so no connection outlives the request.
		HttpClient client = HttpClients.createDefault();  
		UserInfo user = null;
		try {
			HttpGet get = new HttpGet(Constant.initDataMap.get("oneaa.endpoint") + "/validate/token");
			LOG.debug("Validate token url==>" + Constant.initDataMap.get("oneaa.endpoint")  + "/validate/token");
			get.setHeader("Accept", "application/json");
			get.setHeader("Authorization", "Bearer " + accessToken);

			HttpResponse response = client.execute(get);
			String responseJson = Utils.getContent(response.getEntity());
			LOG.debug("Validate token response==>" + Utils.jsonFormatter(responseJson));
			int code = response.getStatusLine().getStatusCode();
			Map respMap = Utils.jsonToObj(responseJson, Map.class);
			// Any status other than 200 leaves user null, which CachedServiceImpl treats as an
			// invalid token and evicts from its cache.
			if(code==200) {
				user = new UserInfo();
				// String.valueOf turns a missing claim into the text "null" rather than leaving
				// the field null.
				user.setId(String.valueOf(respMap.get("sub")));
				user.setEmail(String.valueOf(respMap.get("email")));
				user.setFirstName(String.valueOf(respMap.get("given_name")));
				user.setLastName(String.valueOf(respMap.get("family_name")));
				user.setUsername(String.valueOf(respMap.get("preferred_username")));
				// exp is passed through Utils.toPlanString and then parsed as a long;
				// CachedServiceImpl compares it with the current time in seconds.
				user.setExpiredTime(Long.valueOf(Utils.toPlanString(String.valueOf(respMap.get("exp")))));
			}
		} catch (Exception e) {
			LOG.error("validate access token error, the error reason : " + e.getMessage());
			// Every failure, including network and parsing errors, surfaces as
			// AuthenticationFailureException carrying only the original message.
			throw new AuthenticationFailureException(e.getMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}

		return user;
	}

	@Override
	public UserInfo getUserByUserId(String userId){
		UserInfo userInfo = new UserInfo();
		// A null or blank id returns null before any request is sent.
		if(userId==null || userId.trim().length()==0){
			return null;
		}
		StringBuffer url = new StringBuffer();
		url.append(Constant.initDataMap.get("oneaa.endpoint") + "/users/").append(userId);
		LOG.debug("url=="+url.toString());
		ResponseObj obj = Utils.getHttp(url.toString(), Constant.initDataMap.get("oneaa.clientId"), Constant.initDataMap.get("oneaa.secret"));
		// On any other code the empty UserInfo is returned, not null, so callers must check its
		// fields rather than test for null.
		if(obj.getCode().equals("200")){
			Map responseMap = (Map)obj.getObj();
			userInfo.setId(userId);
			userInfo.setUsername(String.valueOf(responseMap.get("username")));
			userInfo.setEmail(String.valueOf(responseMap.get("email")));
			userInfo.setEnabled((Boolean)(responseMap.get("enabled")));
		}
		return userInfo;
	}

	@Override
	public List<Tenant> getTenantsByUserId(String userId) {
		List<Tenant> tenList = new ArrayList<Tenant>();
		if(userId==null || userId.trim().length()==0){
			return null;
		}
		StringBuffer url = new StringBuffer();
		url.append(Constant.initDataMap.get("oneaa.endpoint") + "/projects/users/").append(userId);
		LOG.debug("url=="+url.toString());
		ResponseObj obj = Utils.getHttp(url.toString(), Constant.initDataMap.get("oneaa.clientId"), Constant.initDataMap.get("oneaa.secret"));
		Tenant ten = null;
		// A non-200 reply returns the empty list, while a blank id above returns null.
		if(obj.getCode().equals("200")){
			Map responseMap = (Map)obj.getObj();
			@SuppressWarnings("rawtypes")
			List list = (ArrayList)responseMap.get("projects");
			if(list != null && list.size()>0){
				for(int i = 0; i < list.size();i++){
					ten = new Tenant();
					ten.setTenantId(String.valueOf(((Map)(list.get(i))).get("projectId")));
					ten.setTenantName(String.valueOf(((Map)(list.get(i))).get("projectName")));
					tenList.add(ten);
				}
			}
		}
		return tenList;
	}
	@Override
	public List<UserInfo> getUsersByTenantId(String tenantId) {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		if(tenantId==null || tenantId.trim().length()==0){
			return null;
		}		
		StringBuffer url = new StringBuffer();
		url.append(Constant.initDataMap.get("oneaa.endpoint") + "/projects/").append(tenantId).append("/users");
		ResponseObj obj = Utils.getHttp(url.toString(), Constant.initDataMap.get("oneaa.clientId"), Constant.initDataMap.get("oneaa.secret"));
		LOG.debug("url=="+url.toString());
		UserInfo userInfo = null;
		if(obj.getCode().equals("200")){
			Map responseMap = (Map)obj.getObj();
			@SuppressWarnings("rawtypes")
			ArrayList list = (ArrayList)responseMap.get("projectUsers");
			if(list != null && list.size()>0){
				for(int i = 0; i < list.size(); i++){
					@SuppressWarnings("rawtypes")
					Map tmpMap = (Map)list.get(i); 
					userInfo = new UserInfo();
					userInfo.setId(String.valueOf(tmpMap.get("userId")));
					userList.add(userInfo);
				}
			}
		}
		return userList;
	}
	
	@Override
	public Tenant getTenantByTenantId(String tenantId){
		Tenant tenant = new Tenant();
		if(tenantId==null || tenantId.trim().length()==0){
			return null;
		}
		StringBuffer url = new StringBuffer();
		url.append(Constant.initDataMap.get("oneaa.endpoint") + "/projects/").append(tenantId);
		ResponseObj obj = Utils.getHttp(url.toString(), Constant.initDataMap.get("oneaa.clientId"), Constant.initDataMap.get("oneaa.secret"));
		LOG.debug("url=="+url.toString());
		// A non-200 reply returns a Tenant with no fields set.
		if(obj.getCode().equals("200")){
			Map responseMap = (Map)obj.getObj();
			tenant.setTenantId(tenantId);
			tenant.setTenantName(String.valueOf(responseMap.get("projectName")));
			tenant.setDescription(String.valueOf(responseMap.get("description")));
		}
		return tenant;
	}
}
