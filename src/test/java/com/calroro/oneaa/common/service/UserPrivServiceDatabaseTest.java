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

/** J1 and J6 to J9 through UserPrivServiceImpl, MyBatis and H2 in memory. */
class UserPrivServiceDatabaseTest {
	/** Every test class uses this database: MyBatisUtil builds its factory once per JVM. */
	static final String H2_URL = "jdbc:h2:mem:oneaa;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	private final UserPrivService service = new UserPrivServiceImpl();

	@BeforeAll
	static void configure() {
		new InitConfigServiceImpl().initDatabase("org.h2.Driver", H2_URL, "sa", "");
	}

	static Role role(String name) {
		Role role = new Role();
		role.setRoleName(name);
		return role;
	}

	static Set<String> pairs(List<UserRole> rows, String userId) {
		return rows.stream().filter(r -> r.getUserId().equals(userId))
				.map(r -> r.getTenantId() + "/" + r.getRoleId()).collect(Collectors.toSet());
	}

	private static List<String> names(List<Role> roles) {
		return roles.stream().map(Role::getRoleName).collect(Collectors.toList());
	}

	@Test
	void j1InitDatabaseConnectsTheMapperToThatDatabase() throws Exception {
		try (SqlSession session = MyBatisUtil.getSqlSessionFactory().openSession()) {
			assertTrue(session.getConfiguration().hasMapper(RoleDao.class));
			assertEquals("jdbc:h2:mem:oneaa", session.getConnection().getMetaData().getURL());
		}
	}

	@Test
	void j6ManageRoles() {
		Role reader = service.addRole(role("j6-reader"));
		Role writer = service.addRole(role("j6-writer"));
		assertEquals(List.of("j6-reader"), names(service.getRoles(reader.getRoleId())));
		assertTrue(names(service.getRoles(null)).containsAll(List.of("j6-reader", "j6-writer")));

		writer.setRoleName("j6-editor");
		service.updateRole(writer);
		assertEquals(List.of("j6-editor"), names(service.getRoles(writer.getRoleId())));

		service.removeRole(reader.getRoleId());
		List<String> all = names(service.getRoles(" "));
		assertTrue(all.contains("j6-editor") && !all.contains("j6-reader") && !all.contains("j6-writer"));
	}

	@Test
	void j7PrivilegesOfARoleAreReplaced() {
		String roleId = service.addRole(role("j7-role")).getRoleId();
		service.addPrivsByRoleId(roleId, List.of("roles.read", "roles.write"));
		service.addPrivsByRoleId(roleId, List.of("users.read"));
		assertEquals(List.of("users.read"), service.getPrivsByRoleId(roleId));
	}

	@Test
	void j8RolesOfAUserPerTenant() {
		service.addRolesByUserId("j8-user", "t1", List.of("j8-r1", "j8-r2"));
		service.addRolesByUserId("j8-user", "t2", List.of("j8-r1"));
		service.addRolesByUserId("j8-user", "t1", List.of("j8-r3"));
		assertEquals(List.of("j8-r3"), service.getRolesByUserIdAndTenantId("j8-user", "t1"));
		assertEquals(List.of("j8-r1"), service.getRolesByUserIdAndTenantId("j8-user", "t2"));
		assertEquals(List.of("j8-user"), service.getUsersByRoleId("j8-r1"));
		assertEquals(Set.of("t1/j8-r3", "t2/j8-r1"), pairs(service.getRolesAndTenantsByUserId("j8-user"), "j8-user"));
		assertEquals(Set.of("t1/j8-r3", "t2/j8-r1"), pairs(service.getUserRoleList(), "j8-user"));

		service.deleteUserRole("j8-user", "t1");
		assertEquals(Set.of("t2/j8-r1"), pairs(service.getUserRoleList(), "j8-user"));
	}

	@Test
	void j9PrivilegesOfAUserAndPerTenant() {
		String admin = service.addRole(role("j9-admin")).getRoleId();
		String viewer = service.addRole(role("j9-viewer")).getRoleId();
		service.addPrivsByRoleId(admin, List.of("roles.write", "roles.read"));
		service.addPrivsByRoleId(viewer, List.of("roles.read"));
		service.addRolesByUserId("j9-user", "t1", List.of(admin));
		service.addRolesByUserId("j9-user", "t2", List.of(viewer));

		assertEquals(Set.of("roles.read", "roles.write"), Set.copyOf(service.getPrivsByUserId("j9-user")));
		List<PrivilegeTenant> grouped = service.getPrivsByUserIdGroupTenantId("j9-user");
		assertEquals(2, grouped.size());
		assertEquals("t1", grouped.get(0).getTenantId());
		assertEquals(List.of("roles.read", "roles.write"), grouped.get(0).getPrivileges());
		assertEquals("t2", grouped.get(1).getTenantId());
		assertEquals(List.of("roles.read"), grouped.get(1).getPrivileges());
	}

	@Test
	void roleRulesDuplicateNameAndAssignedRoleAreRefused() {
		service.addRole(role("rules-dup"));
		assertThrows(DuplicatedEntityException.class, () -> service.addRole(role("rules-dup")));

		String held = service.addRole(role("rules-held")).getRoleId();
		service.addRolesByUserId("rules-user", "t1", List.of(held));
		assertThrows(DuplicatedEntityException.class, () -> service.removeRole(held));
		assertEquals(List.of("rules-held"), names(service.getRoles(held)));
	}

	@Test
	void anEmptyRoleListClearsThatTenantAndGivesNull() {
		service.addRolesByUserId("rules-user2", "t1", List.of("r1"));
		service.addRolesByUserId("rules-user2", "t2", List.of("r2"));
		assertNull(service.addRolesByUserId("rules-user2", "t1", List.of()));
		assertEquals(Set.of("t2/r2"), pairs(service.getRolesAndTenantsByUserId("rules-user2"), "rules-user2"));
	}
}
