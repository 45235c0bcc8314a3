/*
 * Loads a service's privilege configuration into the shared state in Constant and answers lookups
 * against it. initPolicy first normalises the tree: missing lists become empty, and a privilege
 * whose dependency is itself, or a name not found in its own resource, has that dependency
 * cleared. It then stores the tree under PRIVILEGE_OBJ_KEY and replaces privilegeApiList with the
 * APIs flattened from it. getAPIsByPrivilegeName reads the stored tree, so initPolicy must have
 * run first.
 */
package com.calroro.oneaa.common.daoimpl;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.dao.YamlPrivDao;
import com.calroro.oneaa.common.entity.API;
import com.calroro.oneaa.common.entity.Privilege;
import com.calroro.oneaa.common.entity.Resource;
import com.calroro.oneaa.common.entity.ServiceResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 权限配置展示接口的实现
 *
 */

public class YamlPrivDaoImpl implements YamlPrivDao {

	private static final Logger logger = LogManager.getLogger(YamlPrivDaoImpl.class);

	@Override
	public void initPolicy(ServiceResource privilege) {
		
		if (privilege != null ) {
			if (privilege.getRestricted() == null) {
				privilege.setRestricted(new ArrayList<Resource>());
			}
			List<Resource> resList = privilege.getRestricted();
			for (Resource res: resList) {
				List<Privilege> retList = new ArrayList<Privilege>();
				List<Privilege> privList = (res.getPrivileges() == null) ? new ArrayList<Privilege>() : res.getPrivileges();
				
				// Self-dependencies are cleared before the existence check below; otherwise a
				// privilege would find its own name and keep the dependency.
				privList = delDependentSelf(privList);
				
				for (Privilege tmp: privList) {
					// Names are compared ignoring case, and only within the same resource.
					// Example: A depends on "b" and B has no dependency; A keeps "b", while B's
					// null dependency matches no name and is set to the empty string.
					if (!checkPrivilegeExist(privList, tmp)) {
						logger.warn("the dependent privilege "+tmp.getDependency()+" is not exist.");
						tmp.setDependency("");
					}
					retList.add(tmp);
				}
				res.setPrivileges(retList);
			}
			
			// Overwrites any tree stored by an earlier call.
			Constant.privilegeMap.put(Constant.PRIVILEGE_OBJ_KEY, privilege);
			
			Constant.privilegeApiList = getAPIList(privilege);
			
			List<API> listapi = Constant.privilegeApiList;
			if (listapi != null && listapi.size() > 0) {
				for (API api: listapi) {
					logger.debug("url=="+api.getApi());
					logger.debug("method=="+api.getMethod());
				}
			}
			
		} else {
			logger.error("the ServiceResource param is empty.");
		}
	}
	
	private List<Privilege> delDependentSelf(List<Privilege> privList) {
		List<Privilege> pvList = new ArrayList<Privilege>();
		for (Privilege tmp: privList) {
			if (tmp.getName() != null && tmp.getName().equalsIgnoreCase(tmp.getDependency())) {
				logger.warn("the dependent privilege  "+tmp.getDependency()+"is not same onself.");
				tmp.setDependency("");
			}
			pvList.add(tmp);
		}
		return pvList;
	}
	
	private boolean checkPrivilegeExist(List<Privilege> privList, Privilege depPriv) {
		boolean retFlag = false;
		for (Privilege priv : privList) {
			if (priv.getName() != null && priv.getName().equalsIgnoreCase(depPriv.getDependency())) {
				retFlag = true;
				break;
			}
		}
		return retFlag;
	}
	
	private List<API> getAPIList(ServiceResource serviceResource){
		List<API> returnList =  new ArrayList<API>();
		List<Resource> resourceList = serviceResource.getRestricted();
		if (resourceList != null && resourceList.size() > 0) {
			for(Resource resource :resourceList){
				List<Privilege> privsList =  resource.getPrivileges();
				if(privsList != null && privsList.size() > 0){
					for(Privilege priv :privsList){
						List<API> apisList =  priv.getApis();
						// APIs from all privileges are concatenated, and duplicates are kept. A
						// privilege with no APIs adds none.
						if (apisList != null) {
							returnList.addAll(apisList);
						}
					}
				}
			}
		}
		return returnList;
	}

	@Override
	public List<API> getAPIsByPrivilegeName(String privilegeName) {
		List<API> returnList = null;
		// Throws NullPointerException if initPolicy has never stored a tree. After initPolicy,
		// restricted and every privileges list are non-null, so the loops need no checks.
		ServiceResource serviceResource = Constant.privilegeMap.get(Constant.PRIVILEGE_OBJ_KEY);
		List<Resource> resList = serviceResource.getRestricted();
		
		for (Resource res: resList) {
			returnList = getApis(privilegeName, res);
			// A privilege that matches but has a null API list counts as no match, and the search
			// moves on to the next resource; the result is null if nothing matches.
			if (returnList != null) {
				break;
			}
		}
		
		return returnList;
	}
	
	private List<API> getApis(String privilegeName, Resource res) {
		List<API> returnList = null;
		List<Privilege> privList = res.getPrivileges();
		for(Privilege priv :privList){
			String name = priv.getName();
			if(privilegeName.equalsIgnoreCase(name)){
				returnList = priv.getApis();
				break;
			}
		}
		return returnList;
	}

}
