/*
 * Each test starts its own server on a free port, points the library at it and clears the static
 * token cache, since several tests stop the server or edit its data and cached tokens would
 * otherwise leak between tests. The database setup is shared with UserPrivServiceDatabaseTest
 * because the user-role sync reads and deletes stored rows. Expected values come from
 * stubs/identity-server.json.
 */
package com.calroro.oneaa.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.entity.CachedObject;
import com.calroro.oneaa.common.entity.Tenant;
import com.calroro.oneaa.common.entity.UserInfo;
import com.calroro.oneaa.common.exception.AuthenticationFailureException;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import identityserver.IdentityServer;

/**
 * Token validation, the token cache, the directory look-ups and the user-role sync against the
 * identity-server stand-in of stubs/.
 */
class IdentityServerTest {
	private IdentityServer server;
	private final OneAAService oneAA = new OneAAServiceImpl();

	@BeforeAll
	static void configureDatabase() {
		UserPrivServiceDatabaseTest.configure();
	}

	@BeforeEach
	void startServer() throws IOException {
		server = new IdentityServer(IdentityServer.DATA, 0);
		configure("security-secret");
		// Constant.authCache is static and shared by every CachedServiceImpl, so without this a
		// token cached by one test would answer in the next.
		Constant.authCache.clear();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	private void configure(String secret) {
		new InitConfigServiceImpl().initOneAA(server.endpoint(), "security-client", secret);
	}

	/**
	 * Reduces stored user-role rows to "user/tenant" strings; the role id plays no part in the
	 * sync checks.
	 */
	private static Set<String> rows() {
		return new UserPrivServiceImpl().getUserRoleList().stream()
				.map(r -> r.getUserId() + "/" + r.getTenantId()).collect(Collectors.toSet());
	}

	@Test
	void validTokenGivesItsUser() {
		UserInfo user = oneAA.isValidateToken("token-alice");
		assertEquals("u-alice", user.getId());
		assertEquals("alice", user.getUsername());
		assertEquals("alice@example.org", user.getEmail());
		assertEquals("Alice", user.getFirstName());
		assertEquals("Archer", user.getLastName());
		// The exp claim of the token, passed through as epoch seconds.
		assertEquals(4102444800L, user.getExpiredTime());
	}

	@Test
	void secondLookUpWithinTheCacheTimeNeedsNoServer() {
		new InitConfigServiceImpl().initTokenCachedTime(60);
		CachedServiceImpl cache = new CachedServiceImpl();
		UserInfo first = cache.getCachedObject("token-alice");
		// With the server down, only the cache can answer, and assertSame shows it gives back the
		// very object of the first call.
		server.stop();
		assertSame(first, cache.getCachedObject("token-alice"));
	}

	@Test
	void directoryLookUps() {
		UserInfo bob = oneAA.getUserByUserId("u-bob");
		assertEquals("u-bob/bob/bob@example.org/false", bob.getId() + "/" + bob.getUsername() + "/" + bob.getEmail() + "/" + bob.getEnabled());
		// The expected order follows the project order of the data file, since Gson's JsonObject
		// keeps insertion order.
		assertEquals(List.of("p-red/Red", "p-blue/Blue"), oneAA.getTenantsByUserId("u-alice").stream()
				.map(t -> t.getTenantId() + "/" + t.getTenantName()).collect(Collectors.toList()));
		assertEquals(List.of("u-alice", "u-bob"),
				oneAA.getUsersByTenantId("p-red").stream().map(UserInfo::getId).collect(Collectors.toList()));
		Tenant blue = oneAA.getTenantByTenantId("p-blue");
		assertEquals("p-blue/Blue/The blue team", blue.getTenantId() + "/" + blue.getTenantName() + "/" + blue.getDescription());
	}

	@Test
	void syncKeepsOnlyPairsTheServerLists() {
		UserPrivService privs = new UserPrivServiceImpl();
		// Three rows: alice is a member of p-blue, bob is not, and u-gone is not a user at all, so
		// only the first survives the sync.
		privs.addRolesByUserId("u-alice", "p-blue", List.of("sync-role"));
		privs.addRolesByUserId("u-bob", "p-blue", List.of("sync-role"));
		privs.addRolesByUserId("u-gone", "p-red", List.of("sync-role"));
		new TenantUserCronService().syncUserRole();
		assertEquals(Set.of("u-alice/p-blue"), rows());
	}

	@Test
	void refusedTokensGiveNullAndAnUnreachableServerFails() {
		assertNull(oneAA.isValidateToken("token-unknown"));
		// An expired token is refused by the server just like an unknown one, and both give null
		// rather than an exception.
		assertNull(oneAA.isValidateToken("token-bob-expired"));
		server.stop();
		// Only a failure to reach the server throws.
		assertThrows(AuthenticationFailureException.class, () -> oneAA.isValidateToken("token-alice"));
	}

	@Test
	void aStaleCacheEntryIsValidatedAgainAndEvictedOnceRefused() {
		new InitConfigServiceImpl().initTokenCachedTime(60);
		CachedServiceImpl cache = new CachedServiceImpl();
		UserInfo stale = new UserInfo();
		stale.setExpiredTime(4102444800L);
		// Two minutes back is past the 60-second cache time, so the entry is stale; the cached
		// user has no id, and getting u-alice proves the server was asked again.
		long twoMinutesAgo = System.currentTimeMillis() / 1000 - 120;
		Constant.authCache.put("token-alice", new CachedObject(twoMinutesAgo, stale));
		assertEquals("u-alice", cache.getCachedObject("token-alice").getId());

		Constant.authCache.put("token-alice", new CachedObject(twoMinutesAgo, stale));
		// The server now refuses token-alice, so the stale entry must come back null and leave the
		// cache.
		server.data.getAsJsonObject("tokens").remove("token-alice");
		assertNull(cache.getCachedObject("token-alice"));
		assertFalse(Constant.authCache.containsKey("token-alice"));

		UserInfo expired = new UserInfo();
		expired.setExpiredTime(1000000000L);
		// Cached just now, so it is not stale by cache time, but its expiredTime lies in the past
		// and the answer must still be null.
		Constant.authCache.put("token-bob-expired", new CachedObject(System.currentTimeMillis() / 1000, expired));
		assertNull(cache.getCachedObject("token-bob-expired"));
	}

	@Test
	void blankIdsGiveNullAndAWrongSecretGivesNothing() {
		// Blank, empty or null ids all give null.
		assertNull(oneAA.getUserByUserId(" "));
		assertNull(oneAA.getTenantsByUserId(""));
		assertNull(oneAA.getUsersByTenantId(null));
		assertNull(oneAA.getTenantByTenantId(" "));

		new UserPrivServiceImpl().addRolesByUserId("u-gone", "p-blue", List.of("rules-role"));
		configure("wrong-secret");
		// With a wrong secret the server answers 401; the user look-up then gives an object with a
		// null id rather than null, and the tenant list is empty rather than null.
		assertNull(oneAA.getUserByUserId("u-alice").getId());
		assertTrue(oneAA.getTenantsByUserId("u-alice").isEmpty());
		new TenantUserCronService().syncUserRole();
		// A failed listing deletes nothing: the row of unknown user u-gone stays after the sync.
		assertTrue(rows().contains("u-gone/p-blue"));
	}
}
