-- The tables of RoleDao.xml; runs on MariaDB/MySQL and on H2.
CREATE TABLE IF NOT EXISTS oneaa_role (
	role_id VARCHAR(64) NOT NULL PRIMARY KEY,
	role_name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS oneaa_role_privilege (
	role_id VARCHAR(64) NOT NULL,
	privilege_name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS oneaa_user_role (
	user_id VARCHAR(64) NOT NULL,
	tenant_id VARCHAR(64) NOT NULL,
	role_id VARCHAR(64) NOT NULL
);
