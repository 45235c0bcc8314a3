/*
 * Declares loading a privilege policy from a ServiceResource and looking up the APIs granted by
 * one privilege name.
 */
package com.calroro.oneaa.common.service;

import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.List;

public interface YamlPrivService {
	public void initPolicy(ServiceResource serviceResource);
	
	public List<API> getAPIsByPrivilegeName(String privilegeName);
}
