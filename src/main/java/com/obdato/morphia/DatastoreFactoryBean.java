/*
 * Builds one shared Morphia Datastore for Spring the first time getObject is called, from the
 * Mongo client, database name and optional credentials given through the setters. All setters must
 * run before that first call, because the built store is cached and later setter calls are never
 * read again. On creation it sets auto-reconnect and the per-host connection count on the Mongo
 * client's options, creates a Morphia if none was given, maps the package if one was set, then
 * ensures indexes and capped collections before returning the store.
 */
package com.obdato.morphia;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;

import org.springframework.beans.factory.FactoryBean;

public class DatastoreFactoryBean implements FactoryBean<Datastore> {

	private Morphia		morphia;	//非必需，为空时自动创建
	private String		mapPackage;	//非必需
	private Mongo		mongo;		//必需
	private String		dbName;		//必需
	private String		userName;	//非必需
	private String		password;	//非必需
	/**
	 * Written into connectionsPerHost of the options object the injected Mongo returns, so it
	 * applies to that client, not to a copy owned by this bean.
	 */
	private int			pool = 10;	//MongoDB连接池
	private volatile Datastore	store;		//MongoDB data store
	
	public void setMorphia(Morphia morphia){
		this.morphia = morphia;
	}
	
	public void setMapPackage(String mapPackage){
		this.mapPackage = mapPackage;
	}
	
	public void setMongo(Mongo mongo){
		this.mongo = mongo;
	}
	
	public void setDbName(String dbName){
		this.dbName = dbName;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public void setPool(int pool){
		this.pool = pool;
	}
	
	@Override
	public Datastore getObject() throws Exception {
		if (store == null){
			// The second null check inside the lock stops two threads that both saw null outside
			// it from each building a datastore.
			synchronized (this) {
				if (store == null){
					MongoOptions options = mongo.getMongoOptions();
					options.autoConnectRetry = true;
					options.connectionsPerHost = pool;
					if (morphia == null){
						morphia = new Morphia();
					}
					if (mapPackage != null){
						morphia.mapPackage(mapPackage);
					}
					Datastore created;
					// A userName that is blank after trimming, such as "  ", takes the branch
					// without credentials, just like null.
					if (userName != null && !userName.trim().isEmpty()){
						//userName 不为空时, password 参数也不能为空
						created = morphia.createDatastore(mongo, dbName, userName, password.toCharArray());
					} else {
						created = morphia.createDatastore(mongo, dbName);
					}
					created.ensureIndexes(true);
					created.ensureCaps();
					// Published only once indexes and caps are ensured, so the unlocked check
					// above never hands out a store that is still being set up.
					store = created;
				}			
			}
		}
		return store;
	}

	@Override
	public Class<?> getObjectType() {
		return Datastore.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}
