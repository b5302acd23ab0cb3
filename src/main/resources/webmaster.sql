-- The webmaster database for MariaDB with sql_mode=ORACLE and lower_case_table_names=1
-- (see .ci/db.sh). Safe to load again: tables and sequences are made only when missing.
CREATE DATABASE IF NOT EXISTS webmaster DEFAULT CHARACTER SET utf8mb4;
USE webmaster;

-- dictionaries: main entries (dict: t_comm_main, dict2: t_comm) and their values
CREATE TABLE IF NOT EXISTS t_comm_main (
	pid VARCHAR2(32) PRIMARY KEY,
	cnname VARCHAR2(100) NOT NULL
);
CREATE OR REPLACE VIEW t_comm AS SELECT pid, cnname FROM t_comm_main;
CREATE TABLE IF NOT EXISTS t_comm_sub (
	pid VARCHAR2(32) NOT NULL,
	main_id VARCHAR2(32) NOT NULL,
	skeyname VARCHAR2(200),
	nsort NUMBER(10) DEFAULT 0,
	PRIMARY KEY (main_id, pid)
);

-- settings read by pub.F.getConfigField
CREATE TABLE IF NOT EXISTS t_sys_config (
	psname VARCHAR2(100) PRIMARY KEY,
	svalue VARCHAR2(2000)
);

CREATE TABLE IF NOT EXISTS t_user (
	s_id VARCHAR2(32) PRIMARY KEY,
	s_name VARCHAR2(100)
);

-- messages and their recipients (com.dd.msg.cMessage)
CREATE TABLE IF NOT EXISTS t_msg_main (
	p_id VARCHAR2(32) PRIMARY KEY,
	s_title VARCHAR2(200),
	s_content VARCHAR2(4000),
	s_user_id VARCHAR2(32),
	d_pub DATE,
	s_type VARCHAR2(10),
	s_level VARCHAR2(10),
	s_if_reply VARCHAR2(1),
	s_state VARCHAR2(10)
);
CREATE TABLE IF NOT EXISTS t_msg_acp (
	p_id VARCHAR2(32) PRIMARY KEY,
	s_main_id VARCHAR2(32) NOT NULL,
	s_acp_user VARCHAR2(32) NOT NULL,
	d_read DATE,
	d_reply DATE,
	s_state VARCHAR2(10),
	KEY (s_main_id)
);
CREATE SEQUENCE IF NOT EXISTS s_msg;

-- jobs (com.dd.job): c_state '0' waiting, '1' running; c_interval_type 'i' runs at start-up,
-- any other runs when d_next is due and then again n_interval minutes after it ends
CREATE TABLE IF NOT EXISTS t_sys_job (
	p_job_id VARCHAR2(32) PRIMARY KEY,
	c_name VARCHAR2(100),
	c_class VARCHAR2(200) NOT NULL,
	c_parameter VARCHAR2(2000),
	iflog VARCHAR2(1) DEFAULT '0',
	c_state VARCHAR2(1) DEFAULT '0',
	c_interval_type VARCHAR2(1) DEFAULT 'm',
	n_interval NUMBER(10) DEFAULT 1440,
	d_next DATE,
	c_svrname VARCHAR2(50)
);
CREATE TABLE IF NOT EXISTS t_sys_job_log (
	p_log_id VARCHAR2(32) PRIMARY KEY,
	c_job_id VARCHAR2(32),
	d_begin DATE,
	d_end DATE,
	c_state VARCHAR2(1),
	c_result VARCHAR2(4000),
	fprocess DOUBLE DEFAULT 0
);
CREATE TABLE IF NOT EXISTS t_job_log_item (
	p_item_id VARCHAR2(32) PRIMARY KEY,
	c_log_id VARCHAR2(32),
	s_content VARCHAR2(4000),
	d_log DATE,
	KEY (c_log_id)
);
CREATE SEQUENCE IF NOT EXISTS s_job_log;

-- rights: a function is a page (s_uri) granted to roles; buttons on a page belong to a function
CREATE TABLE IF NOT EXISTS t_sys_fun (
	fun_id VARCHAR2(32) PRIMARY KEY,
	s_name VARCHAR2(100),
	s_uri VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS t_sys_button (
	s_uri VARCHAR2(200) NOT NULL,
	s_page_id VARCHAR2(100) NOT NULL,
	fun_id VARCHAR2(32),
	PRIMARY KEY (s_uri, s_page_id)
);
CREATE TABLE IF NOT EXISTS t_sys_rolefun (
	role_id VARCHAR2(32) NOT NULL,
	fun_id VARCHAR2(32) NOT NULL,
	PRIMARY KEY (role_id, fun_id)
);
CREATE TABLE IF NOT EXISTS t_sys_roleuser (
	role_id VARCHAR2(32) NOT NULL,
	user_id VARCHAR2(32) NOT NULL,
	PRIMARY KEY (role_id, user_id)
);

DELIMITER //

-- MariaDB has no to_number (cJobThread.setJobPrcess)
CREATE OR REPLACE FUNCTION to_number(s VARCHAR2) RETURN DOUBLE AS
BEGIN
	RETURN CAST(s AS DOUBLE);
END;
//

-- ftPri: ifp '1' when one of the user's roles holds a function for the page, else '0'
CREATE OR REPLACE PROCEDURE p001(lvsp IN VARCHAR2, lvsu IN VARCHAR2, ifp IN OUT VARCHAR2) AS
	n NUMBER;
BEGIN
	SELECT count(*) INTO n FROM t_sys_fun f, t_sys_rolefun rf, t_sys_roleuser ru
		WHERE f.s_uri = lvsp AND rf.fun_id = f.fun_id AND ru.role_id = rf.role_id AND ru.user_id = lvsu;
	IF n > 0 THEN ifp := '1'; ELSE ifp := '0'; END IF;
END;
//

-- cJobThread: INSERT opens a log row (new id out) and marks the job running;
-- ENDJOB closes the log row and sets the job waiting for its next time
CREATE OR REPLACE PROCEDURE p_t_sys_job_log(lvP_LOG_ID IN OUT VARCHAR2, lvC_JOB_ID IN VARCHAR2,
	lvD_BEGIN IN VARCHAR2, lvD_END IN VARCHAR2, lvC_STATE IN VARCHAR2, lvC_RESULT IN VARCHAR2,
	lv_ProcMode IN VARCHAR2) AS
BEGIN
	IF lv_ProcMode = 'INSERT' THEN
		lvP_LOG_ID := s_job_log.nextval;
		INSERT INTO t_sys_job_log (p_log_id, c_job_id, d_begin) VALUES (lvP_LOG_ID, lvC_JOB_ID, SYSDATE);
		UPDATE t_sys_job SET c_state = '1' WHERE p_job_id = lvC_JOB_ID;
	ELSIF lv_ProcMode = 'ENDJOB' THEN
		UPDATE t_sys_job_log SET d_end = SYSDATE, c_state = lvC_STATE, c_result = lvC_RESULT
			WHERE p_log_id = lvP_LOG_ID;
		UPDATE t_sys_job SET c_state = '0', d_next = SYSDATE + INTERVAL nvl(n_interval, 1440) MINUTE
			WHERE p_job_id = lvC_JOB_ID;
	END IF;
END;
//

-- LogItem: one line of a job log (jobid is the log row's id)
CREATE OR REPLACE PROCEDURE p_t_job_log_item(jobid IN OUT VARCHAR2, s IN OUT VARCHAR2) AS
BEGIN
	INSERT INTO t_job_log_item (p_item_id, c_log_id, s_content, d_log) VALUES (s_job_log.nextval, jobid, s, SYSDATE);
END;
//

-- cMessage: INSERT (new id out; d_pub now when empty), DEL (with its recipients)
CREATE OR REPLACE PROCEDURE p_t_msg_main(lvP_ID IN OUT VARCHAR2, lvS_TITLE IN VARCHAR2,
	lvS_CONTENT IN VARCHAR2, lvS_USER_ID IN VARCHAR2, lvD_PUB IN VARCHAR2, lvS_TYPE IN VARCHAR2,
	lvS_LEVEL IN VARCHAR2, lvS_IF_REPLY IN VARCHAR2, lvS_STATE IN VARCHAR2, lv_ProcMode IN VARCHAR2) AS
BEGIN
	IF lv_ProcMode = 'INSERT' THEN
		lvP_ID := s_msg.nextval;
		INSERT INTO t_msg_main (p_id, s_title, s_content, s_user_id, d_pub, s_type, s_level, s_if_reply, s_state)
			VALUES (lvP_ID, lvS_TITLE, lvS_CONTENT, lvS_USER_ID, nvl(nullif(lvD_PUB, ''), SYSDATE), lvS_TYPE,
				lvS_LEVEL, lvS_IF_REPLY, lvS_STATE);
	ELSIF lv_ProcMode = 'DEL' THEN
		DELETE FROM t_msg_acp WHERE s_main_id = lvP_ID;
		DELETE FROM t_msg_main WHERE p_id = lvP_ID;
	END IF;
END;
//

-- cMessage: INSERT a recipient (new id out), READBYID / READ (by message and user) set the
-- first reading time, DEL by id
CREATE OR REPLACE PROCEDURE p_t_msg_acp(lvP_ID IN OUT VARCHAR2, lvS_MAIN_ID IN VARCHAR2,
	lvS_ACP_USER IN VARCHAR2, lvD_READ IN VARCHAR2, lvD_REPLY IN VARCHAR2, lvS_STATE IN VARCHAR2,
	lv_ProcMode IN VARCHAR2) AS
BEGIN
	IF lv_ProcMode = 'INSERT' THEN
		lvP_ID := s_msg.nextval;
		INSERT INTO t_msg_acp (p_id, s_main_id, s_acp_user, s_state) VALUES (lvP_ID, lvS_MAIN_ID, lvS_ACP_USER, lvS_STATE);
	ELSIF lv_ProcMode = 'READBYID' THEN
		UPDATE t_msg_acp SET d_read = SYSDATE WHERE p_id = lvP_ID AND d_read IS NULL;
	ELSIF lv_ProcMode = 'READ' THEN
		UPDATE t_msg_acp SET d_read = SYSDATE WHERE s_main_id = lvS_MAIN_ID AND s_acp_user = lvS_ACP_USER AND d_read IS NULL;
	ELSIF lv_ProcMode = 'DEL' THEN
		DELETE FROM t_msg_acp WHERE p_id = lvP_ID;
	END IF;
END;
//

DELIMITER ;
