/*
 * Supplies the config value named by parameter key as the content and the key itself as the name
 * to the inherited runJob, then logs the key and reports full progress.
 */
package com.dd.example;

import pub.F;

import com.dd.job.ApplicationJob;

/**
 * 示例任务: 把参数 key 所指的配置值(t_sys_config)缓存到 application 的同名变量
 */
public class cfgJob extends ApplicationJob {
	public Object getContent() {
		return F.getConfigField(getParam("key"));
	}

	public String thisAppName() {
		return getParam("key");
	}

	public void runJob() {
		super.runJob();
		log("已缓存配置:" + getParam("key"));
		setJobPrcess(100);
	}
}
