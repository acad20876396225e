-- k_auth_user: users and their password hashes (manager: 其他配置 重置管理员密码, 导入导出 用户)
CREATE TABLE IF NOT EXISTS k_auth_user (
	Pk_UserId VARCHAR(100) NOT NULL PRIMARY KEY,
	Tx_Password VARCHAR(100),
	I_Active INT DEFAULT 1,
	I_ModifyPasswd INT DEFAULT 0
) DEFAULT CHARSET=utf8;

-- The KASS database schema for MariaDB (stands in for MySQL 5.1): the tables the manager's SQL names.
-- .ci/db loads every install/sql/*.sql into database kass; each statement may run again.

-- imexport: index data left behind by failed index writes, replayed before an index run
CREATE TABLE IF NOT EXISTS k_index_backdatas (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Tx_Path VARCHAR(1000),
	Tx_Key VARCHAR(255),
	Tx_Type VARCHAR(32),
	Tx_Value TEXT,
	I_OperationType INT,
	I_SaveType INT,
	Dt_Time BIGINT
) DEFAULT CHARSET=utf8;

-- imexport: categories and their properties of each file
CREATE TABLE IF NOT EXISTS k_category_props (
	Tx_PropertyName VARCHAR(255),
	Tx_PropertyType VARCHAR(32)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_file_props (
	Tx_Path VARCHAR(1000),
	Tx_PropertyName VARCHAR(255),
	Tx_PropertyValue TEXT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_file_cats (
	Tx_Path VARCHAR(1000),
	Tx_Category VARCHAR(255)
) DEFAULT CHARSET=utf8;

-- imexport: file numbers of each file version
CREATE TABLE IF NOT EXISTS k_fileid_list (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Tx_Path VARCHAR(1000),
	Tx_Version VARCHAR(32),
	Pk_FileId VARCHAR(64)
) DEFAULT CHARSET=utf8;

-- users, groups (I_Type 2) and roles (I_Type 3)
CREATE TABLE IF NOT EXISTS k_user_list (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Pk_UserId VARCHAR(255),
	I_Type INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_prop (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Pk_UserId VARCHAR(255),
	Tx_NickName VARCHAR(255),
	Tx_Email VARCHAR(255),
	Tx_Phone VARCHAR(64)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_group_tree (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Pk_UserId VARCHAR(255),
	Pk_ParentGroupId VARCHAR(255),
	I_Order INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_role_tree (
	Pk_Id VARCHAR(64) NOT NULL PRIMARY KEY,
	Pk_UserId VARCHAR(255),
	Pk_ParentRoleId VARCHAR(255),
	I_Order INT
) DEFAULT CHARSET=utf8;

-- the root group and role, and the administrator (password: the hash of "", as 重置管理员密码 sets it)
INSERT IGNORE INTO k_user_list (Pk_Id, Pk_UserId, I_Type) VALUES ('Groups', 'Groups', 2), ('Roles', 'Roles', 3), ('admin', 'admin', 1);
INSERT IGNORE INTO k_auth_user (Pk_UserId, Tx_Password) VALUES ('admin', '1B2M2Y8AsgTpgAmY7PhCfg==');
