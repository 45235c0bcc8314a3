/*
 * The policy is loaded once into a static field and handed to initPolicy, which stores it in
 * static Constant fields shared by every service instance, so each check here depends on that
 * load. The one test that installs another policy puts this one back before it ends, because JUnit
 * fixes no test order. The database is configured too, since hasPrivilege goes through stored
 * roles.
 */
package com.calroro.oneaa.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.Privilege;
import com.calroro.oneaa.common.entity.Resource;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/** The privilege policy in policy.yml, read as a calling service reads it. */
class PolicyTest {
	private static ServiceResource policy;
	private final UserPrivService service = new UserPrivServiceImpl();

	@BeforeAll
	static void loadPolicy() {
		UserPrivServiceDatabaseTest.configure();
		policy = new Yaml(new Constructor(ServiceResource.class, new LoaderOptions()))
				.load(PolicyTest.class.getResourceAsStream("/policy.yml"));
		// initPolicy changes the loaded objects in place: the next test reads the altered
		// dependencies through this same field.
		new YamlPrivServiceImpl().initPolicy(policy);
	}

	private static List<String> apis(List<API> apis) {
		return apis.stream().map(a -> a.getMethod() + " " + a.getApi()).collect(Collectors.toList());
	}

	@Test
	void initPolicyCleansDependenciesAndSharesThePolicy() {
		List<String> deps = policy.getRestricted().stream().flatMap(r -> r.getPrivileges().stream())
				.map(p -> p.getName() + "=" + p.getDependency()).collect(Collectors.toList());
		// A privilege without a dependency shows as an empty string, not null, and the upper-case
		// ROLES.READ stays as written.
		assertEquals(List.of("roles.read=", "roles.write=ROLES.READ", "roles.delete=", "users.read=", "users.write=",
				"users.export=users.read"), deps);
		// The stored object is this instance itself, not a copy.
		assertSame(policy, Constant.privilegeMap.get(Constant.PRIVILEGE_OBJ_KEY));
		// Only APIs of restricted privileges appear, in policy order; the public /health is
		// absent.
		assertEquals(List.of("GET /roles", "GET /roles/{roleId}", "POST /roles", "PUT /roles/{roleId}",
				"DELETE /roles/{roleId}", "GET /users/{userId}/roles", "PUT /users/{userId}/roles"),
				apis(Constant.privilegeApiList));

		YamlPrivService yaml = new YamlPrivServiceImpl();
		ServiceResource openOnly = new ServiceResource();
		openOnly.setRestricted(null);
		yaml.initPolicy(openOnly);
		// With no restricted resources the flat list ends up empty and any name look-up gives
		// null.
		assertTrue(Constant.privilegeApiList.isEmpty());
		assertNull(yaml.getAPIsByPrivilegeName("roles.read"));
		// Restores the shared policy for the other tests.
		yaml.initPolicy(policy);
	}

	@Test
	void apisOfAPrivilegeInAnyCase() {
		YamlPrivService yaml = new YamlPrivServiceImpl();
		assertEquals(List.of("POST /roles", "PUT /roles/{roleId}"), apis(yaml.getAPIsByPrivilegeName("roles.write")));
		// The privilege name is matched ignoring case.
		assertEquals(List.of("POST /roles", "PUT /roles/{roleId}"), apis(yaml.getAPIsByPrivilegeName("Roles.Write")));
		assertNull(yaml.getAPIsByPrivilegeName("roles.admin"));
	}

	@Test
	void allPrivsGivesThePolicysResources() {
		List<Resource> resources = service.getAllPrivs();
		// Three resources; index 1 relies on the resources keeping their order from policy.yml.
		assertEquals(3, resources.size());
		assertEquals(List.of("users.read", "users.write", "users.export"),
				resources.get(1).getPrivileges().stream().map(Privilege::getName).collect(Collectors.toList()));
	}

	@Test
	void classifyRequestsByPathAndMethod() {
		assertTrue(service.isPublicAPI("/health", "GET"));
		// The method is compared ignoring case, so "get" matches.
		assertTrue(service.isPublicAPI("/docs/intro", "get"));
		assertFalse(service.isPublicAPI("/health", "POST"));
		// /roles is restricted, not public.
		assertFalse(service.isPublicAPI("/roles", "GET"));

		// The {roleId} segment of PUT /roles/{roleId} accepts 42.
		assertTrue(service.isProtectedAPI("/roles/42", "PUT"));
		assertTrue(service.isProtectedAPI("/users/7/roles", "GET"));
		assertFalse(service.isProtectedAPI("/roles/42", "PATCH"));
		// Four segments against three in /roles/{roleId}, so no match.
		assertFalse(service.isProtectedAPI("/roles/42/extra", "GET"));
		// Split with limit -1, "/roles/" gives "", "roles", "": against GET /roles the count is 3
		// to 2, and against GET /roles/{roleId} the empty last segment does not fill the
		// placeholder.
		assertFalse(service.isProtectedAPI("/roles/", "GET"));
		assertFalse(service.isProtectedAPI("/unknown", "GET"));
	}

	@Test
	void hasPrivilegeThroughStoredRoles() {
		String roleId = service.addRole(UserPrivServiceDatabaseTest.role("policy-editor")).getRoleId();
		service.addPrivsByRoleId(roleId, List.of("roles.write"));
		// The tenant t1 is arbitrary: hasPrivilege takes no tenant and looks at the user's roles.
		service.addRolesByUserId("policy-user", "t1", List.of(roleId));

		assertTrue(service.hasPrivilege("/roles/42", "PUT", "policy-user"));
		// DELETE /roles/{roleId} is not among the APIs of roles.write.
		assertFalse(service.hasPrivilege("/roles/42", "DELETE", "policy-user"));
		assertFalse(service.hasPrivilege("/roles/42", "PUT", "policy-nobody"));
	}
}
