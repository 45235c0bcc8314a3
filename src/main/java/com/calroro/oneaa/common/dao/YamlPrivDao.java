package com.calroro.oneaa.common.dao;

import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.List;

/**
 * 权限配置展示接口
 *
 */

public interface YamlPrivDao {
	
	/**
	 * 初始化权限配置
	 */
	public void initPolicy(ServiceResource privilege);
	
	/**
	 * 根据权限名称取得可访问地址
	 */
	public List<API> getAPIsByPrivilegeName(String privilegeName); 
}
