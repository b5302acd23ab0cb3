-- Rows for the library's example (example.jsp, manage/msg.jsp, com.dd.example); load after webmaster.sql.
USE webmaster;
DELETE FROM t_comm_sub WHERE main_id = 'gz';
DELETE FROM t_comm_main WHERE pid = 'gz';
INSERT INTO t_comm_main (pid, cnname) VALUES ('gz', '工种');
INSERT INTO t_comm_sub (pid, main_id, skeyname, nsort) VALUES ('1', 'gz', '水电工', 1), ('2', 'gz', '木工', 2),
	('3', 'gz', '泥瓦工', 3), ('4', 'gz', '油漆工', 4);
DELETE FROM t_sys_config WHERE psname = 'sitename';
INSERT INTO t_sys_config (psname, svalue) VALUES ('sitename', '师傅上门示例');
DELETE FROM t_user WHERE s_id IN ('admin', 'guest', 'u1', 'u2');
INSERT INTO t_user (s_id, s_name) VALUES ('admin', '管理员'), ('guest', '访客'), ('u1', '张三'), ('u2', '李四');
-- role r_msg may open manage/msg.jsp and use its send button (fun f_send), not the clear button (f_del)
DELETE FROM t_sys_fun WHERE fun_id IN ('f_send', 'f_del');
INSERT INTO t_sys_fun (fun_id, s_name, s_uri) VALUES ('f_send', '发送消息', '/manage/msg.jsp'), ('f_del', '清空消息', '/manage/msg.jsp');
DELETE FROM t_sys_button WHERE s_uri = '/manage/msg.jsp';
INSERT INTO t_sys_button (s_uri, s_page_id, fun_id) VALUES ('/manage/msg.jsp', 'btnSend', 'f_send'), ('/manage/msg.jsp', 'btnDel', 'f_del');
DELETE FROM t_sys_rolefun WHERE role_id = 'r_msg';
INSERT INTO t_sys_rolefun (role_id, fun_id) VALUES ('r_msg', 'f_send');
DELETE FROM t_sys_roleuser WHERE role_id = 'r_msg';
INSERT INTO t_sys_roleuser (role_id, user_id) VALUES ('r_msg', 'admin');
-- job server web1 (web.xml) caches the site name every minute, logging each run
DELETE FROM t_sys_job WHERE p_job_id = 'ex_cfg';
INSERT INTO t_sys_job (p_job_id, c_name, c_class, c_parameter, iflog, c_state, c_interval_type, n_interval, d_next, c_svrname)
	VALUES ('ex_cfg', '缓存站点名', 'com.dd.example.cfgJob', 'key=sitename', '1', '0', 'm', 1, SYSDATE, 'web1');
