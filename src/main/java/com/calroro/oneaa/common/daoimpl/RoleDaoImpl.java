/*
 * Implements every RoleDao operation the same way: open a fresh MyBatis session from the shared
 * factory in MyBatisUtil, get a mapper proxy for RoleDao itself, pass the argument through
 * unchanged, and close the session in a finally block. Write methods commit before closing; read
 * methods do not. Because each call has its own session, a sequence such as deleteRolePrivilege
 * followed by addRolePrivilege commits in two steps, and a failure in the second does not undo the
 * first.
 */
package com.calroro.oneaa.common.daoimpl;

import com.calroro.oneaa.common.dao.RoleDao;
import com.calroro.oneaa.common.entity.PrivilegeTenant;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.RolePrivilege;
import com.calroro.oneaa.common.entity.UserRole;
import com.calroro.oneaa.common.utils.MyBatisUtil;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class RoleDaoImpl implements RoleDao {

	@Override
	public List<Role> getRolesList() {
		List<Role> roleList = null;
		// openSession() without arguments gives a session that does not auto-commit, so the write
		// methods below need their explicit commit.
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			// The proxy runs the mapped statement whose id matches the called method; if no such
			// statement is registered, the call fails with a binding error.
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleList = roleMapper.getRolesList();
		} finally {
			// Closing in finally releases the connection even when the query throws; the returned
			// list stays usable after the session is closed.
			session.close();
		}
		// For a list query MyBatis returns an empty list rather than null when no row matches.
		return roleList;
	}

	@Override
	public void addRole(Role role) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.addRole(role);
			// If the insert throws, the commit is skipped and closing the uncommitted session
			// discards the change.
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public Role getRoleByName(String roleName) {
		Role role = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			// A single-object query returns null when no row matches and throws if more than one
			// row matches, so callers must handle null.
			role = roleMapper.getRoleByName(roleName);
		} finally {
			session.close();
		}
		return role;
	}

	@Override
	public Role getRole(String roleId) {
		Role role = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			role = roleMapper.getRole(roleId);
		} finally {
			session.close();
		}
		return role;
	}

	@Override
	public void deleteRole(String roleId) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.deleteRole(roleId);
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public void updateRole(Role role) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.updateRole(role);
			// The commit covers only statements run in this session, which here is just the one
			// update.
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public void addRolePrivilege(RolePrivilege privilege) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.addRolePrivilege(privilege);
			// Each link row gets its own transaction, so adding several privileges to a role means
			// one commit per call.
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public void deleteRolePrivilege(String roleId) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.deleteRolePrivilege(roleId);
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public void deleteUserRole(Map<String, String> param) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			// The map is passed as the single parameter, so the mapped SQL reads its values by
			// key.
			roleMapper.deleteUserRole(param);
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public void addRolesForUser(UserRole userRole) {
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleMapper.addRolesForUser(userRole);
			session.commit();
		} finally {
			session.close();
		}
	}

	@Override
	public List<UserRole> getRoleIdsByUserIdAndTenantId(Map<String, String> param) {
		List<UserRole> roleIdList = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			roleIdList = roleMapper.getRoleIdsByUserIdAndTenantId(param);
		} finally {
			session.close();
		}
		return roleIdList;
	}

	@Override
	public List<String> getUserIdsByRoleId(String roleId) {
		List<String> userList = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			userList = roleMapper.getUserIdsByRoleId(roleId);
		} finally {
			session.close();
		}
		return userList;
	}

	@Override
	public List<String> getPrivsByRoleId(String roleId) {
		List<String> privList = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			privList = roleMapper.getPrivsByRoleId(roleId);
		} finally {
			session.close();
		}
		return privList;
	}


	@Override
	public List<UserRole> getRolesAndTenantsByUserId(String userId) {
		List<UserRole> result = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			result = roleMapper.getRolesAndTenantsByUserId(userId);
		} finally {
			session.close();
		}
		return result;
	}
	
	@Override
	public List<UserRole> getUserRoleList() {
		List<UserRole> result = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			result = roleMapper.getUserRoleList();
		} finally {
			session.close();
		}
		return result;
	}

	@Override
	public List<PrivilegeTenant> getPrivsByUserIdGroupTenantId(Map<String, String> param) {
		List<PrivilegeTenant> result = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			// Grouping and ordering come entirely from the mapped statement; this method adds no
			// sorting or filtering.
			result = roleMapper.getPrivsByUserIdGroupTenantId(param);
		} finally {
			session.close();
		}
		return result;
	}

	@Override
	public List<String> getPrivilegesByUserId(String userId) {
		List<String> result = null;
		SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession();
		try {
			RoleDao roleMapper = session.getMapper(RoleDao.class);
			result = roleMapper.getPrivilegesByUserId(userId);
		} finally {
			session.close();
		}
		return result;
	}

}
