/*
 * Declares the role, role-privilege and user-role operations and doubles as the MyBatis mapper
 * interface. RoleDaoImpl implements it by asking a session for a mapper of this same type and
 * forwarding each call, so every method name here must match a mapped statement id. Methods taking
 * a Map pass several named values in one parameter, and their keys must match the names the mapped
 * statement reads.
 */
package com.calroro.oneaa.common.dao;

import com.calroro.oneaa.common.entity.PrivilegeTenant;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.RolePrivilege;
import com.calroro.oneaa.common.entity.UserRole;

import java.util.List;
import java.util.Map;

public interface RoleDao {
	/** 查询role List */
	public List<Role> getRolesList();
	
	/** 新增role  */
	public void addRole(Role role);
	
	/** 根据roleName取得Role */
	public Role getRoleByName(String roleName);
	
	/** 根据Roleid取得Role */
	public Role getRole(String roleId);
	
	/** 根据roleId删除Role */
	public void deleteRole(String roleId);
	
	/** 根据roleId更新Role */
	public void updateRole(Role role);
	
	/** 根据roleId新增RolePrivilege */
	public void addRolePrivilege(RolePrivilege privilege);
	
	/** 根据roleId删除RolePrivilege */
	public void deleteRolePrivilege(String roleId);
	
	/** 根据roleId,userId删除User-role */
	public void deleteUserRole(Map<String, String> param);
	
	/** 新增UserRole */
	public void addRolesForUser(UserRole userRole);
	
	/** 根据tenantId，userId查询UserRole */
	public List<UserRole> getRoleIdsByUserIdAndTenantId(Map<String, String> param);
	
	/** 根据roleId查询UserRoleList */
	public List<String> getUserIdsByRoleId(String roleId);
	
	/** 根据roleId查询PrivilegeList */
	public List<String> getPrivsByRoleId(String roleId);
	
	/** 查询用户的所有角色*/
	public List<UserRole> getRolesAndTenantsByUserId(String userId);	
	
	/** 查询用户角色关联*/
	public List<UserRole> getUserRoleList();	
	
	/** 根据userId查询RolePrivilegeList*/
	public List<PrivilegeTenant> getPrivsByUserIdGroupTenantId(Map<String, String> param);	
	
	/** 根据userId查询Privileges*/
	public List<String> getPrivilegesByUserId(String userId);	

}
