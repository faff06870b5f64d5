package com.telberen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.selvilia.stubs.CivilServer;
import com.telberen.client.api.civil.user.AddSubUser;
import com.telberen.client.api.civil.user.DeleteSubUser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** org.json 来自 android-all; 客户端不需要 AppContext */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelberenClientTest {
	private CivilServer civil;
	/**
	 * JUnit builds a new instance for each test, so setAuth changes made in one test do not carry
	 * over.
	 */
	private TelberenClient client = new TelberenClient();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back.
		civil = new CivilServer(0);
		civil.addUser("alice", "secret");
		client.setHost("127.0.0.1:" + civil.getPort());
		client.setAuth("alice", "secret");
	}

	@After
	public void tearDown() {
		civil.stop();
	}

	private AddSubUser.Response addSubUser(String name) {
		AddSubUser add = new AddSubUser();
		add.data.username = "alice";
		add.data.subUsers.add(new AddSubUser.RequestData.SubUsersElement());
		add.data.subUsers.get(0).username = name;
		return client.request(add, 5000);
	}

	@Test
	public void addThenDeleteSubUsers() {
		AddSubUser.Response added = addSubUser("bob");
		assertEquals(200, added.getCode());
		assertNotNull(added.data);
		addSubUser("carol");
		// Comparing lists as well as contents requires the server to keep sub-users in the order
		// they were added.
		assertEquals(Arrays.asList("bob", "carol"), Arrays.asList(civil.getSubUsers("alice").toArray()));

		DeleteSubUser delete = new DeleteSubUser();
		delete.data.username = "alice";
		delete.data.subUsers.add("bob");
		DeleteSubUser.Response deleted = client.request(delete, 5000);
		assertEquals(200, deleted.getCode());
		assertNotNull(deleted.data);
		assertEquals(Collections.singleton("carol"), civil.getSubUsers("alice"));
	}

	@Test
	public void wrongKeyIsRefusedAndFarClockIsRetriedWithServerDate() {
		client.setAuth("alice", "wrong");
		// A wrong password gives 401, and nothing is added on the server.
		assertEquals(401, addSubUser("bob").getCode());
		assertEquals(0, civil.getSubUsers("alice").size());

		client.setAuth("alice", "secret");
		// 3600 * 1000 ms puts the server clock one hour ahead; a 200 and a single "bob" show that
		// the request got through once despite the gap.
		civil.setClockAhead(3600 * 1000L);
		assertEquals(200, addSubUser("bob").getCode());
		assertEquals(Collections.singleton("bob"), civil.getSubUsers("alice"));
	}
}
