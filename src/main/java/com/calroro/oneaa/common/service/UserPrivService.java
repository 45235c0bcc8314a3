/*
 * Contract for role and privilege management: creating, updating and removing roles, linking roles
 * to privileges and to users within a tenant, and listing privileges per user or grouped by
 * tenant. It also answers access checks for a URL and HTTP method, either publicly or for a given
 * user. The last two methods list and delete user-tenant role links.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.entity.PrivilegeTenant;
import com.calroro.oneaa.common.entity.Resource;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.UserRole;

import java.util.List;

public interface UserPrivService {
    Role addRole(Role role);

    List<Role> getRoles(String roleId);

    void removeRole(String roleId);

    Role updateRole(Role role);

    List<String> addPrivsByRoleId(String RoleId,List<String> resourceIds);

    List<String> addRolesByUserId(String userId, String tenantId, List<String> roles);

    List<String> getRolesByUserIdAndTenantId(String userId, String tenantId);

    List<String> getUsersByRoleId(String roleId);

    List<String> getPrivsByRoleId(String roleId);

    List<Resource> getAllPrivs();

    List<String> getPrivsByUserId(String userId);

    List<UserRole> getRolesAndTenantsByUserId(String userId);

    boolean hasPrivilege(String url, String method, String userId);

    boolean isPublicAPI(String url, String method);

    boolean isProtectedAPI(String url, String method);

    List<PrivilegeTenant> getPrivsByUserIdGroupTenantId(String userId);

    List<UserRole> getUserRoleList();

    void deleteUserRole(String userId, String tenantId);
}
