/*
 * Runs each library call once and prints "call -> result" lines: memcached through XMemcachedImpl
 * and MemcachedCache, Morphia over an in-memory MongoServer, then HttpUtils against the server on
 * port args[0], then the local helpers. The only thing shared across steps is the Mongo client,
 * which both DatastoreFactoryBean runs use before it is closed.
 */
import com.android.FileBrowser.*;
import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.google.code.morphia.annotations.*;
import com.mongodb.*;
import com.obdato.cache.memcached.XMemcachedImpl;
import com.obdato.morphia.DatastoreFactoryBean;
import com.obdato.mybatis.cache.MemcachedCache;
import com.obdato.util.*;
import com.obdato.util.ip.IPEntry;
import com.obdato.util.word.DFAFilter;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.util.*;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.bson.types.ObjectId;

/** Library calls, one line each; needs memcached on 127.0.0.1:11211 and the stand-in server on port args[0]. */
public class LibraryExample {
	/**
	 * Mapped to the notes collection that is counted and whose index listing is printed below.
	 */
	@Entity("notes") static class Note { @Id ObjectId id; @Indexed String text = "saved"; }

	static void out(String call, Object result) { System.out.println(call + " -> " + result); }

	public static void main(String[] args) throws Exception {
		XMemcachedImpl cache = new XMemcachedImpl();
		out("XMemcachedImpl.set(greeting, hello)", cache.set("greeting", "hello"));
		// This runs on the key that was just set, so it exercises add against an existing key.
		out("XMemcachedImpl.add(greeting, again)", cache.add("greeting", "again"));
		out("XMemcachedImpl.replace(greeting, hi)", cache.replace("greeting", "hi"));
		out("XMemcachedImpl.get(greeting)", cache.get("greeting"));
		out("XMemcachedImpl.delete(greeting)", cache.delete("greeting"));
		MemcachedCache mybatis = new MemcachedCache("example");
		mybatis.putObject("select 1", List.of(1));
		out("MemcachedCache.getObject(select 1)", mybatis.getObject("select 1"));
		mybatis.clear();
		out("MemcachedCache.clear(), getSize()", mybatis.getSize());

		MongoServer server = new MongoServer(new MemoryBackend());
		// Port 0 lets the OS pick a free port, and getLocalAddress then reports the port actually
		// bound, which the client connects to.
		server.bind("127.0.0.1", 0);
		Mongo mongo = new Mongo(new ServerAddress(server.getLocalAddress()));
		DatastoreFactoryBean factory = new DatastoreFactoryBean();
		factory.setMongo(mongo);
		factory.setDbName("example");
		factory.setPool(4);
		factory.setMorphia(new Morphia().map(Note.class));
		Datastore store = factory.getObject();
		store.save(new Note());
		// Prints the count after one save, whether a second getObject returns the identical store,
		// the client's connectionsPerHost and the notes indexes.
		out("DatastoreFactoryBean: notes, same store, pool, indexes", store.getCount(Note.class) + ", " + (store == factory.getObject())
				+ ", " + mongo.getMongoOptions().connectionsPerHost + ", " + store.getDB().getCollection("notes").getIndexInfo());
		// A fresh factory on the same Mongo client, so only the database name and the credentials
		// differ from the first run.
		factory = new DatastoreFactoryBean();
		factory.setMongo(mongo);
		factory.setDbName("secured");
		factory.setUserName("reader");
		factory.setPassword("secret");
		out("DatastoreFactoryBean.getObject() with credentials", factory.getObject().getDB().getName());
		mongo.close();
		server.shutdownNow();

		// args[0] is required; without it this line throws ArrayIndexOutOfBoundsException.
		String base = "http://127.0.0.1:" + args[0];
		// Only the first line of the body is printed; an empty body makes get() throw
		// NoSuchElementException.
		out("HttpUtils.get(/books/9787020002207.txt)", HttpUtils.get(base + "/books/9787020002207.txt").lines().findFirst().get());
		out("HttpUtils.get(/books/none.txt)", HttpUtils.get(base + "/books/none.txt"));
		List<NameValuePair> form = List.of(new BasicNameValuePair("uid", "7"), new BasicNameValuePair("real_name", "张三"),
				new BasicNameValuePair("real_email", "zs@example.com"), new BasicNameValuePair("real_IDNO", "11010119900307123X"),
				new BasicNameValuePair("real_tel", "13800000000"));
		out("HttpUtils.post(/realname)", HttpUtils.post(base + "/realname", form));

		out("DFAFilter.search", DFAFilter.search("这是垃圾, a badword"));
		out("DFAFilter.replace", DFAFilter.replace("这是垃圾, a badword"));
		out("MurmurHash.hash(hello world)", MurmurHash.hash("hello world"));
		IPEntry ip = new IPEntry();
		ip.beginIp = "1.0.0.0";
		ip.endIp = "1.0.0.255";
		ip.country = "中国";
		ip.area = "电信";
		out("IPEntry.toString()", ip);
		List<FileInfo> files = new ArrayList<>();
		// A name without a dot is flagged as a directory, so docs is the only directory.
		for (String name : new String[] {"b.txt", "docs", "a.txt"}) {
			FileInfo f = new FileInfo();
			f.Name = name;
			f.IsDirectory = !name.contains(".");
			files.add(f);
		}
		files.sort(new FileComparator());
		List<String> sorted = new ArrayList<>();
		// A trailing slash marks directories. With directories first and then names, this prints
		// [docs/, a.txt, b.txt].
		for (FileInfo f : files) sorted.add(f.IsDirectory ? f.Name + "/" : f.Name);
		out("FileComparator sort", sorted);
		// Ends the process even if the cache clients, which are never shut down here, still hold
		// running threads.
		System.exit(0);
	}
}
