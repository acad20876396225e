-- k_auth_user: users and their password hashes (manager: 其他配置 重置管理员密码, 导入导出 用户)
CREATE TABLE IF NOT EXISTS k_auth_user (
	Pk_UserId VARCHAR(100) NOT NULL PRIMARY KEY,
	Tx_Password VARCHAR(100),
	I_Active INT DEFAULT 1,
	I_ModifyPasswd INT DEFAULT 0
) DEFAULT CHARSET=utf8;
