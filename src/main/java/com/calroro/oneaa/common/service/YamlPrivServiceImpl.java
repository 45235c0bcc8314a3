/*
 * Implements the policy service as a thin pass-through to a YamlPrivDaoImpl created with each
 * instance, so both initPolicy and lookups reach that one DAO's state.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.dao.YamlPrivDao;
import com.calroro.oneaa.common.daoimpl.YamlPrivDaoImpl;
import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.List;

public class YamlPrivServiceImpl implements YamlPrivService {
	YamlPrivDao ypd = new YamlPrivDaoImpl();

	@Override
	public void initPolicy(ServiceResource serviceResource) {
		ypd.initPolicy(serviceResource);
		
	}

	@Override
	public List<API> getAPIsByPrivilegeName(String privilegeName) {
		return ypd.getAPIsByPrivilegeName(privilegeName);
	}

}
