/*
 * Checks that Utils sends a command over the local control socket and returns the text answer, or
 * null when no answer can be had. Each test sets local.socket.dir to a temporary folder, so
 * ShadowLocalSocket connects the reserved name SOCKET_NAME to a Unix domain socket there. The
 * property is process-wide, so each test sets it again before any call. The three tests cover a
 * service that answers, a listener that accepts but never answers, and no listener at all.
 */
package com.jalrenex.knob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.VildService;

import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sendsCommandsToTheControlServiceAndReturnsItsAnswer() throws Exception {
		System.setProperty("local.socket.dir", folder.getRoot().getPath());
		// The try block closes the service once the asserts are done.
		try (VildService service = new VildService(folder.getRoot().toPath().resolve(Utils.SOCKET_NAME))) {
			assertEquals("OK YZ_MUTE_1", Utils.sendMsg(Utils.MUTE));
			// sLatestCmd records the last command that was sent.
			assertEquals(Utils.MUTE, Utils.sLatestCmd);
			assertEquals("OK 0102", Utils.sendByte(new byte[] { 1, 2 }));
			// An empty message yields null.
			assertNull(Utils.sendMsg(""));
		}
	}

	@Test
	public void closesTheConnectionWhenTheAnswerComesTooLate() throws Exception {
		System.setProperty("local.socket.dir", folder.getRoot().getPath());
		try (ServerSocketChannel service = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
			service.bind(UnixDomainSocketAddress.of(folder.getRoot().toPath().resolve(Utils.SOCKET_NAME)));
			// The listener is bound but never accepts or answers, so each call waits for its read
			// timeout and returns null.
			assertNull(Utils.sendMsg(Utils.MUTE));
			assertNull(Utils.sendByte(new byte[] { 1 }));
			for (int i = 0; i < 2; i++) {
				// The two connections made by the calls above are still queued and are accepted
				// only now.
				SocketChannel client = service.accept();
				client.configureBlocking(false);
				ByteBuffer buffer = ByteBuffer.allocate(64);
				// Drains whatever request bytes the client wrote; in non-blocking mode, 0 means no
				// more data for now.
				while (client.read(buffer) > 0) {
					buffer.clear();
				}
				// A read of -1 shows that Utils closed its side after the timeout.
				assertEquals(-1, client.read(buffer));
			}
		}
	}

	@Test
	public void answersNullWhenNoServiceListens() {
		System.setProperty("local.socket.dir", folder.getRoot().getPath());
		// With no socket file in the folder the connect fails, and both calls return null rather
		// than throwing.
		assertNull(Utils.sendMsg(Utils.UNMUTE));
		assertNull(Utils.sendByte(new byte[] { 1 }));
	}
}
