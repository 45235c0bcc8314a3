/*
 * The order of calls matters: database and identity-server settings come first, the policy must be
 * loaded before any privilege or API check, and a role must exist and lose its user rows before it
 * can be removed. The role name gets a random suffix, so repeated runs against a persistent
 * database do not hit the duplicate-name refusal.
 */
package com.calroro.oneaa.common.example;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.entity.Role;
import com.calroro.oneaa.common.entity.ServiceResource;
import com.calroro.oneaa.common.service.CachedServiceImpl;
import com.calroro.oneaa.common.service.InitConfigService;
import com.calroro.oneaa.common.service.InitConfigServiceImpl;
import com.calroro.oneaa.common.service.OneAAService;
import com.calroro.oneaa.common.service.OneAAServiceImpl;
import com.calroro.oneaa.common.service.TenantUserCronService;
import com.calroro.oneaa.common.service.UserPrivService;
import com.calroro.oneaa.common.service.UserPrivServiceImpl;
import com.calroro.oneaa.common.service.YamlPrivService;
import com.calroro.oneaa.common.service.YamlPrivServiceImpl;
import com.calroro.oneaa.common.utils.Utils;

import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import identityserver.IdentityServer;

/**
 * Uses the library as a calling service would: starts the identity-server stand-in of stubs/,
 * configures the library, loads policy.yml and calls each service once, printing a line a call.
 * Arguments: none for H2 in memory, or the JDBC driver, url, user and password of a database
 * that holds schema.sql.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// Port 0 makes the operating system pick a free port; endpoint() reports the one chosen.
		IdentityServer server = new IdentityServer(IdentityServer.DATA, 0);
		InitConfigService config = new InitConfigServiceImpl();
		if (args.length == 4) {
			config.initDatabase(args[0], args[1], args[2], args[3]);
		} else {
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT
			// runs schema.sql when a connection opens.
			config.initDatabase("org.h2.Driver", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "");
		}
		// These credentials must equal the clientId and secret of the server's data file, or every
		// look-up except token validation gets 401.
		config.initOneAA(server.endpoint(), "security-client", "security-secret");
		// 60, in seconds as the cache tests use it: a cached token older than this is checked with
		// the server again.
		config.initTokenCachedTime(60);

		YamlPrivService yaml = new YamlPrivServiceImpl();
		// Passing ServiceResource.class to the Constructor makes SnakeYAML build typed policy
		// objects instead of maps.
		yaml.initPolicy(new Yaml(new Constructor(ServiceResource.class, new LoaderOptions()))
				.load(Example.class.getResourceAsStream("/policy.yml")));
		print("initPolicy, flat API list", Constant.privilegeApiList.size() + " APIs");
		print("getAPIsByPrivilegeName(roles.write)", yaml.getAPIsByPrivilegeName("roles.write"));
		UserPrivService privs = new UserPrivServiceImpl();
		print("getAllPrivs", privs.getAllPrivs());
		print("isPublicAPI(GET /health), isProtectedAPI(PUT /roles/42)",
				privs.isPublicAPI("/health", "GET") + ", " + privs.isProtectedAPI("/roles/42", "PUT"));

		Role editor = new Role();
		// Eight characters of a UUID; a fixed name would make addRole throw
		// DuplicatedEntityException on a second run against the same database.
		editor.setRoleName("editor-" + Utils.getUUID().substring(0, 8));
		String roleId = privs.addRole(editor).getRoleId();
		// Renames editor-xxxxxxxx to writer-xxxxxxxx; updateRole keeps the id the role got on
		// adding.
		editor.setRoleName(editor.getRoleName().replace("editor", "writer"));
		privs.updateRole(editor);
		print("addRole, updateRole, getRoles(roleId)", privs.getRoles(roleId));
		// addPrivsByRoleId replaces the role's privileges, so the list printed after it holds only
		// roles.write.
		print("addPrivsByRoleId, getPrivsByRoleId", privs.addPrivsByRoleId(roleId, List.of("roles.write")) + " -> " + privs.getPrivsByRoleId(roleId));
		privs.addRolesByUserId("u-alice", "p-red", List.of(roleId));
		// Bob's p-blue row is set up to be dropped by syncUserRole further down.
		privs.addRolesByUserId("u-bob", "p-blue", List.of(roleId));
		print("getRolesByUserIdAndTenantId(u-alice, p-red)", privs.getRolesByUserIdAndTenantId("u-alice", "p-red"));
		print("getUsersByRoleId", privs.getUsersByRoleId(roleId));
		print("getRolesAndTenantsByUserId(u-alice)", privs.getRolesAndTenantsByUserId("u-alice"));
		print("getPrivsByUserId(u-alice)", privs.getPrivsByUserId("u-alice"));
		print("getPrivsByUserIdGroupTenantId(u-alice)", privs.getPrivsByUserIdGroupTenantId("u-alice"));
		print("hasPrivilege(/roles/42, PUT, u-alice)", privs.hasPrivilege("/roles/42", "PUT", "u-alice"));

		OneAAService oneAA = new OneAAServiceImpl();
		print("isValidateToken(token-alice)", oneAA.isValidateToken("token-alice"));
		print("getCachedObject(token-alice)", new CachedServiceImpl().getCachedObject("token-alice"));
		print("getUserByUserId(u-bob)", oneAA.getUserByUserId("u-bob"));
		print("getTenantsByUserId(u-alice)", oneAA.getTenantsByUserId("u-alice"));
		print("getUsersByTenantId(p-red)", oneAA.getUsersByTenantId("p-red"));
		print("getTenantByTenantId(p-blue)", oneAA.getTenantByTenantId("p-blue"));
		// Removes user-role rows whose user and tenant pair the server does not list.
		new TenantUserCronService().syncUserRole();
		print("syncUserRole (u-bob is not in p-blue), getUserRoleList", privs.getUserRoleList());

		// Goes before removeRole, which refuses a role a user still holds; bob's row is already
		// gone through the sync.
		privs.deleteUserRole("u-alice", "p-red");
		privs.removeRole(roleId);
		print("deleteUserRole, removeRole, getRoles(roleId)", privs.getRoles(roleId));
		server.stop();
	}

	private static void print(String call, Object result) {
		// Strings print as they are, every other result as Gson JSON.
		System.out.println(call + ": " + (result instanceof String ? result : Utils.beanToJson(result)));
	}
}
