package com.obdato.morphia;

import static org.junit.Assert.*;

import com.google.code.morphia.Datastore;
import com.mongodb.Mongo;
import com.mongodb.ServerAddress;
import com.obdato.morphia.entity.Shelf;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.junit.Test;

public class DatastoreFactoryBeanTest {

	@Test
	public void oneIndexedStoreWithPoolOptions() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		try {
			Mongo mongo = new Mongo(new ServerAddress(server.getLocalAddress()));
			DatastoreFactoryBean f = new DatastoreFactoryBean();
			f.setMongo(mongo);
			f.setDbName("lib");
			f.setPool(3);
			f.setMapPackage("com.obdato.morphia.entity");
			Datastore ds = f.getObject();
			assertSame(ds, f.getObject());
			assertEquals(3, mongo.getMongoOptions().connectionsPerHost);
			assertTrue(mongo.getMongoOptions().autoConnectRetry);
			assertTrue(ds.getDB().getCollection("Shelf").getIndexInfo().toString().contains("isbn"));
			// morphia 0.104 takes the credentials but never authenticates with them
			f = new DatastoreFactoryBean();
			f.setMongo(mongo);
			f.setDbName("auth");
			f.setUserName("u");
			f.setPassword("p");
			ds = f.getObject();
			ds.save(new Shelf());
			assertEquals("auth", ds.getDB().getName());
			assertEquals(1, ds.getCount(Shelf.class));
		} finally {
			server.shutdownNow();
		}
	}
}
