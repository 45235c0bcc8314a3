/*
 * All test classes share one in-memory H2 database that is never reset between tests, so each test
 * uses its own name prefix for roles and users and checks either rows filtered to its own user or
 * containsAll over whole tables. PolicyTest and IdentityServerTest reuse configure() and role()
 * from here.
 */
package com.calroro.oneaa.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calroro.oneaa.common.dao.RoleDao;
import com.calroro.oneaa.common.entity.PrivilegeTenant;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.UserRole;
import com.calroro.oneaa.common.exception.DuplicatedEntityException;
import com.calroro.oneaa.common.utils.MyBatisUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Roles, role privileges and user roles through UserPrivServiceImpl, MyBatis and H2 in memory. */
class UserPrivServiceDatabaseTest {
	/** Every test class uses this database: MyBatisUtil builds its factory once per JVM. */
	static final String H2_URL = "jdbc:h2:mem:oneaa;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	private final UserPrivService service = new UserPrivServiceImpl();

	@BeforeAll
	static void configure() {
		// Must run before any service call, as the services reach the database through
		// MyBatisUtil.
		new InitConfigServiceImpl().initDatabase("org.h2.Driver", H2_URL, "sa", "");
	}

	static Role role(String name) {
		Role role = new Role();
		role.setRoleName(name);
		return role;
	}

	/**
	 * Filters to one user so rows left by other tests do not matter, and gives "tenant/role"
	 * strings.
	 */
	static Set<String> pairs(List<UserRole> rows, String userId) {
		return rows.stream().filter(r -> r.getUserId().equals(userId))
				.map(r -> r.getTenantId() + "/" + r.getRoleId()).collect(Collectors.toSet());
	}

	private static List<String> names(List<Role> roles) {
		return roles.stream().map(Role::getRoleName).collect(Collectors.toList());
	}

	@Test
	void initDatabaseConnectsTheMapperToThatDatabase() throws Exception {
		try (SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession()) {
			assertTrue(session.getConfiguration().hasMapper(RoleDao.class));
			// The metadata URL lacks the settings after the first semicolon, as this assertion
			// expects.
			assertEquals("jdbc:h2:mem:oneaa", session.getConnection().getMetaData().getURL());
		}
	}

	@Test
	void manageRoles() {
		// addRole gives back the role carrying its generated id, which the later calls use.
		Role reader = service.addRole(role("roles-reader"));
		Role writer = service.addRole(role("roles-writer"));
		assertEquals(List.of("roles-reader"), names(service.getRoles(reader.getRoleId())));
		// A null id lists every role; containsAll because other tests' roles are there too.
		assertTrue(names(service.getRoles(null)).containsAll(List.of("roles-reader", "roles-writer")));

		writer.setRoleName("roles-editor");
		service.updateRole(writer);
		assertEquals(List.of("roles-editor"), names(service.getRoles(writer.getRoleId())));

		service.removeRole(reader.getRoleId());
		// A blank id also lists every role.
		List<String> all = names(service.getRoles(" "));
		// The rename replaced roles-writer, and the removed roles-reader is gone.
		assertTrue(all.contains("roles-editor") && !all.contains("roles-reader") && !all.contains("roles-writer"));
	}

	@Test
	void privilegesOfARoleAreReplaced() {
		String roleId = service.addRole(role("privs-role")).getRoleId();
		service.addPrivsByRoleId(roleId, List.of("roles.read", "roles.write"));
		// A second call replaces the role's privileges instead of adding to them.
		service.addPrivsByRoleId(roleId, List.of("users.read"));
		assertEquals(List.of("users.read"), service.getPrivsByRoleId(roleId));
	}

	@Test
	void rolesOfAUserPerTenant() {
		service.addRolesByUserId("tenant-user", "t1", List.of("tenant-r1", "tenant-r2"));
		service.addRolesByUserId("tenant-user", "t2", List.of("tenant-r1"));
		// Replaces only the t1 roles of this user; the t2 row stays.
		service.addRolesByUserId("tenant-user", "t1", List.of("tenant-r3"));
		assertEquals(List.of("tenant-r3"), service.getRolesByUserIdAndTenantId("tenant-user", "t1"));
		assertEquals(List.of("tenant-r1"), service.getRolesByUserIdAndTenantId("tenant-user", "t2"));
		// Role ids here were never added as roles, so assigning them needs no stored role; the
		// exact list relies on no other test using tenant-r1.
		assertEquals(List.of("tenant-user"), service.getUsersByRoleId("tenant-r1"));
		assertEquals(Set.of("t1/tenant-r3", "t2/tenant-r1"), pairs(service.getRolesAndTenantsByUserId("tenant-user"), "tenant-user"));
		assertEquals(Set.of("t1/tenant-r3", "t2/tenant-r1"), pairs(service.getUserRoleList(), "tenant-user"));

		// Removes every role the user holds in t1.
		service.deleteUserRole("tenant-user", "t1");
		assertEquals(Set.of("t2/tenant-r1"), pairs(service.getUserRoleList(), "tenant-user"));
	}

	@Test
	void privilegesOfAUserAndPerTenant() {
		String admin = service.addRole(role("privs-admin")).getRoleId();
		String viewer = service.addRole(role("privs-viewer")).getRoleId();
		service.addPrivsByRoleId(admin, List.of("roles.write", "roles.read"));
		service.addPrivsByRoleId(viewer, List.of("roles.read"));
		service.addRolesByUserId("privs-user", "t1", List.of(admin));
		service.addRolesByUserId("privs-user", "t2", List.of(viewer));

		// Compared as a set, so order and any repeat of roles.read, which both tenants grant, do
		// not matter.
		assertEquals(Set.of("roles.read", "roles.write"), Set.copyOf(service.getPrivsByUserId("privs-user")));
		List<PrivilegeTenant> grouped = service.getPrivsByUserIdGroupTenantId("privs-user");
		assertEquals(2, grouped.size());
		assertEquals("t1", grouped.get(0).getTenantId());
		// Expected in name order, although roles.write was added first.
		assertEquals(List.of("roles.read", "roles.write"), grouped.get(0).getPrivileges());
		assertEquals("t2", grouped.get(1).getTenantId());
		assertEquals(List.of("roles.read"), grouped.get(1).getPrivileges());
	}

	@Test
	void roleRulesDuplicateNameAndAssignedRoleAreRefused() {
		service.addRole(role("rules-dup"));
		// A second role with the same name is refused.
		assertThrows(DuplicatedEntityException.class, () -> service.addRole(role("rules-dup")));

		String held = service.addRole(role("rules-held")).getRoleId();
		service.addRolesByUserId("rules-user", "t1", List.of(held));
		// A role still held by a user cannot be removed, and it stays in place.
		assertThrows(DuplicatedEntityException.class, () -> service.removeRole(held));
		assertEquals(List.of("rules-held"), names(service.getRoles(held)));
	}

	@Test
	void anEmptyRoleListClearsThatTenantAndGivesNull() {
		service.addRolesByUserId("rules-user2", "t1", List.of("r1"));
		service.addRolesByUserId("rules-user2", "t2", List.of("r2"));
		// An empty list clears the user's roles in that tenant and gives null; the t2 row is kept.
		assertNull(service.addRolesByUserId("rules-user2", "t1", List.of()));
		assertEquals(Set.of("t2/r2"), pairs(service.getRolesAndTenantsByUserId("rules-user2"), "rules-user2"));
	}
}
