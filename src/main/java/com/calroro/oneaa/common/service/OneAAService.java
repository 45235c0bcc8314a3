/*
 * Contract for querying the identity service: isValidateToken returns the token owner's details,
 * returns null or throws AuthenticationFailureException, and the other methods look up users and
 * tenants by id.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.entity.Tenant;
import com.calroro.oneaa.common.entity.UserInfo;
import com.calroro.oneaa.common.exception.AuthenticationFailureException;

import java.util.List;

public interface OneAAService {
	/**
	 * 根据accessToken,查询用户信息
	 * @param accessToken
	 * @return
	 */
	UserInfo isValidateToken(String accessToken)throws  AuthenticationFailureException;

	UserInfo getUserByUserId(String userId);
	
	List<Tenant> getTenantsByUserId(String userId);
	
	List<UserInfo> getUsersByTenantId(String tenantId);
	
	Tenant getTenantByTenantId(String tenantId);
}
