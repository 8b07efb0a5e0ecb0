package com.jalrenex.knob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.VildService;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sendsCommandsToTheControlServiceAndReturnsItsAnswer() throws Exception {
		System.setProperty("local.socket.dir", folder.getRoot().getPath());
		try (VildService service = new VildService(folder.getRoot().toPath().resolve(Utils.SOCKET_NAME))) {
			assertEquals("OK YZ_MUTE_1", Utils.sendMsg(Utils.MUTE));
			assertEquals(Utils.MUTE, Utils.sLatestCmd);
			assertEquals("OK 0102", Utils.sendByte(new byte[] { 1, 2 }));
			assertNull(Utils.sendMsg(""));
		}
	}

	@Test
	public void answersNullWhenNoServiceListens() {
		System.setProperty("local.socket.dir", folder.getRoot().getPath());
		assertNull(Utils.sendMsg(Utils.UNMUTE));
		assertNull(Utils.sendByte(new byte[] { 1 }));
	}
}
