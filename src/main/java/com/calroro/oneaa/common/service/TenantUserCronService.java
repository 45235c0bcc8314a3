/*
 * Reconciles locally stored user-tenant role links with the project membership held by the
 * identity service. syncUserRole fetches every project-user pair remotely, loads all local
 * UserRole rows through roleDao, and deletes each local row whose tenant and user pair is absent
 * remotely. It only deletes rows and never adds them.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.dao.RoleDao;
import com.calroro.oneaa.common.daoimpl.RoleDaoImpl;
import com.calroro.oneaa.common.entity.ResponseObj;
import com.calroro.oneaa.common.entity.UserRole;
import com.calroro.oneaa.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TenantUserCronService {
	private static final Logger log = LogManager.getLogger(TenantUserCronService.class);
	public RoleDao roleDao = new RoleDaoImpl();

	public void deleteUserRole(String userId, String tenantId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("tenantId", tenantId);
		roleDao.deleteUserRole(map);
	}
	
	public void syncUserRole(){
		log.info("开始同步用户租户的关系数据......");
		try {
			List<UserRole> oneaaTenantUserList = getTenantUserList();
			// The remote list is fetched first, so a failed or non-200 call throws before any
			// local row is read or deleted.
			List<UserRole> sdkUserRoleList = roleDao.getUserRoleList();

			for (int i = 0; i < sdkUserRoleList.size(); i++) {
				if (!containsUserRole(oneaaTenantUserList, sdkUserRoleList.get(i))) {
					deleteUserRole(sdkUserRoleList.get(i).getUserId(), sdkUserRoleList.get(i).getTenantId());
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so the caller keeps running; a failure partway
			// through the loop leaves earlier deletions in place.
			log.error("同步用户租户的关系数据失败", e);
		}
		
		log.info("结束同步用户租户的关系数据");
	}

	private List<UserRole> getTenantUserList() throws Exception{
		List<UserRole> userRoleList = new ArrayList<UserRole>();
		
		StringBuffer url = new StringBuffer();
		url.append(Constant.initDataMap.get("oneaa.endpoint") + "/projects/projectUsers");
		ResponseObj obj = Utils.getHttp(url.toString(), Constant.initDataMap.get("oneaa.clientId"), Constant.initDataMap.get("oneaa.secret"));
		log.info("oneaa endpoint:"+Constant.initDataMap.get("oneaa.endpoint"));
		log.info("oneaa clientId:"+Constant.initDataMap.get("oneaa.clientId"));
		// The secret is masked in the log output.
		log.info("oneaa secret："+"******");
		if(obj.getCode().equals("200")){
			Map responseMap = (Map)obj.getObj();
			@SuppressWarnings("rawtypes")
			ArrayList list = (ArrayList)responseMap.get("projectUsers");
			if(list != null && list.size()>0){
				for(int i = 0; i < list.size(); i++){
					@SuppressWarnings("rawtypes")
					Map tmpMap = (Map)list.get(i); 
					UserRole userRole = new UserRole();
					// String.valueOf maps a missing projectId or userId to the text "null", so
					// such entries keep only local rows that carry that text.
					userRole.setTenantId(String.valueOf(tmpMap.get("projectId")));
					userRole.setUserId(String.valueOf(tmpMap.get("userId")));
					userRoleList.add(userRole);
				}
			}
		} else {
			// syncUserRole catches this exception, so no local row is deleted on that run.
			throw new Exception("get project users error, the return code : " + obj.getCode() + ", the error message : " + obj.getMessage());
		}
		return userRoleList;
	}

	private boolean containsUserRole(List<UserRole> oneaaTenantUserList, UserRole userRole) {
		for (int i = 0; i < oneaaTenantUserList.size(); i++) {
			// Both tenant and user id must match; the remote ids are never null because
			// String.valueOf produced them.
			if (oneaaTenantUserList.get(i).getTenantId().equals(userRole.getTenantId()) &&
					oneaaTenantUserList.get(i).getUserId().equals(userRole.getUserId())) {
				return true;
			}
		}
		return false;
	}
	
	
	
}
