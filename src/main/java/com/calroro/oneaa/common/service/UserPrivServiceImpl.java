/*
 * Manages roles, their privilege names and user-role bindings per tenant by delegating to a
 * RoleDao, and answers access checks for a URL and method name. A user privilege check gets the
 * user's privilege names from the RoleDao, maps each name to its API list through the YamlPrivDao,
 * and asks each API whether it matches. The public and protected API checks instead read the
 * shared static Constant.privilegeMap and Constant.privilegeApiList, so those must be filled
 * before they are called. Both DAOs default to new implementations, and the second constructor can
 * inject others.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.dao.RoleDao;
import com.calroro.oneaa.common.dao.YamlPrivDao;
import com.calroro.oneaa.common.daoimpl.RoleDaoImpl;
import com.calroro.oneaa.common.daoimpl.YamlPrivDaoImpl;
import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.PrivilegeTenant;
import com.calroro.oneaa.common.entity.Resource;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.RolePrivilege;
import com.calroro.oneaa.common.entity.ServiceResource;
import com.calroro.oneaa.common.entity.UserRole;
import com.calroro.oneaa.common.exception.DuplicatedEntityException;
import com.calroro.oneaa.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserPrivServiceImpl implements UserPrivService {
	private static final Logger LOG = LogManager.getLogger(UserPrivServiceImpl.class);
	/**
	 * Default DAOs used by the no-argument constructor; the two-argument constructor replaces
	 * both.
	 */
	RoleDao roleDao = new RoleDaoImpl();
	YamlPrivDao ypd = new YamlPrivDaoImpl();
	
	public UserPrivServiceImpl(){}
	
	/**
	 * @param roleDao
	 * @param ypd
	 */
	public UserPrivServiceImpl(RoleDao roleDao, YamlPrivDao ypd){
		this.roleDao = roleDao;
		this.ypd = ypd;
	}
	
	/**
	 * Rejects a name the DAO already finds. It then assigns a new id from Utils.getUUID,
	 * overwriting any id the caller set, and inserts the role. The returned role is the same
	 * object, now carrying that id.
	 */
	public Role addRole(Role role){
		Role tmpRole = roleDao.getRoleByName(role.getRoleName());
		if(tmpRole != null){
			throw new DuplicatedEntityException("角色名称"+role.getRoleName()+"已经存在.");
		}
		role.setRoleId(Utils.getUUID());
		roleDao.addRole(role);
		return role;
	}

	/**
	 * A non-blank roleId gives a one-element list holding the DAO's result for that id, and
	 * whitespace is trimmed only for this test. A null or blank id returns the DAO's full role
	 * list.
	 */
	public List<Role> getRoles(String roleId) {
		List<Role> roleList = null;
		LOG.debug("roleId : " + roleId);
		if(roleId != null && roleId.trim().length()>0){
			roleList = new ArrayList<Role>();
			roleList.add(roleDao.getRole(roleId));
		}else{
			roleList = roleDao.getRolesList();
		}
		return roleList;
	}

	/**
	 * Refuses to delete a role still bound to any user. Otherwise the role's privilege rows are
	 * removed before the role row, so no privilege rows are left pointing at a deleted role.
	 */
	public void removeRole(String roleId) {
		LOG.debug("roleId : " + roleId);
		// Check if the role has associated with one or more users
		List<String> userIdsList = roleDao.getUserIdsByRoleId(roleId);
		if(userIdsList!=null && userIdsList.size()>0){
			throw new DuplicatedEntityException("角色已经关联了用户，不能删除。");
		}
		// delete role-privilege record
		roleDao.deleteRolePrivilege(roleId);
		//delete role
		roleDao.deleteRole(roleId);
	}
	
	public Role updateRole(Role role) {
		LOG.debug("update role, roleId : " + role.getRoleId() + ", role name :" + role.getRoleName());
		roleDao.updateRole(role);
		return role;
	}

	/**
	 * Replaces the role's privileges rather than adding to them, because all existing ones are
	 * deleted first. A null or empty list therefore leaves the role with none. Each name is stored
	 * as one row, duplicates are not filtered, and the input list is returned as given.
	 */
	public List<String> addPrivsByRoleId(String roleId,List<String> privsList){
		LOG.debug("add privs by role id, roleId : " + roleId + ", privsList :" + privsList);
		//Delete existing privileges
		roleDao.deleteRolePrivilege(roleId);
		//Add a batch of privileges by inputting privsList
		if(privsList != null && privsList.size()>0){
			for(String privilegeName:privsList){
				RolePrivilege rp = new RolePrivilege();
				rp.setRoleId(roleId);
				rp.setPrivilegeName(privilegeName);
				roleDao.addRolePrivilege(rp);
			}
		}
		return privsList;
	}
	
	/**
	 * Replaces the user's roles within one tenant: existing bindings for that user and tenant are
	 * deleted, then one row is added per role id. For a null or empty list the bindings are still
	 * deleted, and the method returns null rather than an empty list.
	 */
	public List<String> addRolesByUserId(String userId,String tenantId,List<String> roleIdList){
		LOG.debug("add roles by user id, userId : " + userId + ", tenantId :" + tenantId + ", roleIdList : " + roleIdList);
		//Delete existing role_user records
		Map<String,String> map = new HashMap<String,String>();
		map.put("userId", userId);
		map.put("tenantId", tenantId);
		roleDao.deleteUserRole(map);
		
		List<String> returnList = new ArrayList<String>();
		if(roleIdList != null && roleIdList.size()>0){
			for(String roleId:roleIdList){
				UserRole userRole = new UserRole();
				userRole.setRoleId(roleId);
				userRole.setTenantId(tenantId);
				userRole.setUserId(userId);
				
				roleDao.addRolesForUser(userRole);
				returnList.add(roleId);
			}
		}else{
			return null;
		}
		return returnList;
	}

	/**
	 * Flattens the DAO's UserRole rows for this user and tenant into their role ids, keeping the
	 * DAO's order.
	 */
	@Override
	public List<String> getRolesByUserIdAndTenantId(String userId, String tenantId) {
		LOG.debug("get roles by user id and tenant id, userId : " + userId + ", tenantId :" + tenantId);
		List<String> roleList = new ArrayList<String>();
		Map<String,String> map = new HashMap<String,String>();
		map.put("userId", userId);
		map.put("tenantId", tenantId);
		List<UserRole> userRoleList = roleDao.getRoleIdsByUserIdAndTenantId(map);
		for(UserRole userRole:userRoleList){
			roleList.add(userRole.getRoleId());
		}
		return roleList;
	}

	public List<String> getUsersByRoleId(String roleId) {
		LOG.debug("get user ids by role id, roleId : " + roleId);
		return roleDao.getUserIdsByRoleId(roleId);
	}

	public List<String> getPrivsByRoleId(String roleId) {
		LOG.debug("get privs by role id, roleId : " + roleId);
		return roleDao.getPrivsByRoleId(roleId);
	}

	/**
	 * Returns the restricted resources of the shared policy stored under privilege_obj_key. When
	 * no policy is stored there, it reads them from a new, empty ServiceResource instead of
	 * failing on null.
	 */
	public List<Resource> getAllPrivs(){

		ServiceResource resource = Constant.privilegeMap.get("privilege_obj_key");
		if(resource == null){
			resource = new ServiceResource();
		}
		return resource.getRestricted();
	}

	public List<String> getPrivsByUserId(String userId) {
		LOG.debug("get privs by user id, userId : " + userId);
		return roleDao.getPrivilegesByUserId(userId);
	}

	@Override
	public List<UserRole> getRolesAndTenantsByUserId(String userId) {
		LOG.debug("get roles and tenants by user id, userId : " + userId);
		return roleDao.getRolesAndTenantsByUserId(userId);
	}

	/**
	 * Grants access when any one of the user's privilege names maps to an API that matches url and
	 * method, and the loop stops at the first such privilege. A user with no privileges is denied.
	 * Example: with privileges [a, b] where only b lists a matching API, two policy lookups are
	 * made and the result is true.
	 */
	public boolean hasPrivilege(String url, String methodName, String userId) {
		LOG.debug("check privilege, url : " + url + ", methodName : " + methodName + ", userId : " + userId);
		boolean result = false;
		List<String> privilegeNameList = roleDao.getPrivilegesByUserId(userId);
		if(privilegeNameList != null && privilegeNameList.size()>0){
			for (String privName : privilegeNameList) {
				List<API> apiList = ypd.getAPIsByPrivilegeName(privName);
				boolean isPriv = checkPrivilege(url,methodName,apiList);
				if(isPriv){
					result = true;
					break;
				}
			}
		}
		return result;
	}

    /**
     * check privilege
     * @param url
     * @param method
     * @param apisList
     * @return
     */
	private boolean checkPrivilege(String url,String method,List<API> apisList) {
		// True if at least one API in the list matches; a null or empty list yields false.
		boolean hasPriv = false;
		if(apisList != null && apisList.size()>0){
			for(API resApi: apisList){
				if(resApi.matches(url, method)) {
					hasPriv = true;
				}
			}
			
		}
		return hasPriv;
	}

	/**
	 * Checks only the open APIs of the shared policy under privilege_obj_key, so that policy must
	 * already be loaded. A null open list means no API counts as public.
	 */
	public boolean isPublicAPI(String apistr, String method) {
		LOG.debug("check public api, apistr : " + apistr + ", methodName : " + method);
        ServiceResource privilege = Constant.privilegeMap.get("privilege_obj_key");
        if(null != privilege.getOpen()){
        	for(API oapi : privilege.getOpen()){
        		if (oapi.matches(apistr, method))
    				return true;
        	}
        }

		return false;
	}

	/**
	 * Reports whether any entry in the shared Constant.privilegeApiList matches. Unlike
	 * hasPrivilege, this check involves no user, only whether the request is listed there.
	 */
	public boolean isProtectedAPI(String apistr, String method) {
		LOG.debug("check protected api, apistr : " + apistr + ", methodName : " + method);
		List<API> listApis = Constant.privilegeApiList;
		for(API api:listApis){
			if(api.matches(apistr, method)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the user id in the parameter map that the DAO query expects.
	 */
	public List<PrivilegeTenant> getPrivsByUserIdGroupTenantId(String userId) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("userId", userId);
		return roleDao.getPrivsByUserIdGroupTenantId(map);
	}
	public List<UserRole> getUserRoleList(){
		return roleDao.getUserRoleList();
	}
	
	/**
	 * Removes every role binding of the user in the given tenant, using the same userId and
	 * tenantId map as addRolesByUserId.
	 */
	public void deleteUserRole(String userId,String tenantId){
		Map<String,String> map = new HashMap<String,String>();
		map.put("userId", userId);
		map.put("tenantId", tenantId);
		roleDao.deleteUserRole(map);
	}
	
}
