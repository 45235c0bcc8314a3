/*
 * Lazily builds one shared MyBatis SqlSessionFactory from mybatis-config.xml on the classpath. The
 * JDBC driver, URL, username and password come from Constant.initDataMap and are passed as
 * properties that the config can reference.
 */
package com.calroro.oneaa.common.utils;

import com.calroro.oneaa.common.constant.Constant;
import com.calroro.oneaa.common.service.UserPrivServiceImpl;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyBatisUtil {
	private static final Logger LOG = LogManager.getLogger(UserPrivServiceImpl.class);
	private static SqlSessionFactory sqlSessionFactory;
		
	/**
	 * Synchronized so that concurrent first calls build the factory only once, and later calls
	 * return the cached instance. Constant.initDataMap must already hold all four jdbc keys, since
	 * Properties.setProperty throws NullPointerException on a null value. A read failure is logged
	 * and rethrown as IllegalStateException, and the field stays null, so a later call tries
	 * again.
	 */
	public static synchronized SqlSessionFactory getSqlSessionFactory() {
		if(sqlSessionFactory == null){
	        String resource = "mybatis-config.xml";
	        Reader reader = null;
	        try {
	            reader = Resources.getResourceAsReader(resource);
	            Properties properties = new Properties();
	            properties.setProperty("jdbc.driver", Constant.initDataMap.get("jdbc.driver"));
	            properties.setProperty("jdbc.url", Constant.initDataMap.get("jdbc.url"));
	            properties.setProperty("jdbc.username", Constant.initDataMap.get("jdbc.username"));
	            properties.setProperty("jdbc.password", Constant.initDataMap.get("jdbc.password"));
	            
	            SqlSessionFactoryBuilder builder=new SqlSessionFactoryBuilder();
	            sqlSessionFactory = builder.build(reader,properties);
	            reader.close();

	        } catch (IOException e) {
	        	System.out.println(e.getMessage());
	        	LOG.error(" init mybatis-config.xml error, the reason is " + e.getMessage());
	        	throw new IllegalStateException("init mybatis-config.xml error", e);
	        } 
		}
        return sqlSessionFactory;
	}
}
