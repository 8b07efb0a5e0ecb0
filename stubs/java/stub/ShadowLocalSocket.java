/*
 * Stand-in for the device's reserved local sockets: a Robolectric shadow of android.net.LocalSocket
 * that connects a RESERVED name to the Unix domain socket of that name in the folder named by the
 * system property local.socket.dir (default /dev/socket, as on a device). Only the members the app
 * calls are shadowed; a read waits at most the timeout set with setSoTimeout.
 */
package stub;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private SocketChannel channel;
	private Selector selector;
	private int timeout;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		Path path = endpoint.getNamespace() == LocalSocketAddress.Namespace.RESERVED
				? Path.of(System.getProperty("local.socket.dir", "/dev/socket"), endpoint.getName())
				: Path.of(endpoint.getName());
		channel = SocketChannel.open(UnixDomainSocketAddress.of(path));
		channel.configureBlocking(false);
		selector = Selector.open();
		channel.register(selector, SelectionKey.OP_READ);
	}

	@Implementation
	protected void setSoTimeout(int n) {
		timeout = n;
	}

	@Implementation
	protected int getReceiveBufferSize() throws IOException {
		return channel.getOption(StandardSocketOptions.SO_RCVBUF);
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
				while (buffer.hasRemaining()) {
					channel.write(buffer);
				}
			}
		};
	}

	@Implementation
	protected InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (selector.select(timeout) == 0) {
					throw new SocketTimeoutException("no answer in " + timeout + " ms");
				}
				selector.selectedKeys().clear();
				return channel.read(ByteBuffer.wrap(b, off, len));
			}
		};
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			selector.close();
			channel.close();
		}
	}
}
