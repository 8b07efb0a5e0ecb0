/*
 * Stand-in for the device's control service "vild", which the app reaches over a reserved local
 * socket: it listens on a Unix domain socket and acknowledges each command it receives with "OK "
 * and the command, a text command as it is and a byte command (marker 0x80 and its data) as hex.
 */
package stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VildService implements Closeable {
	private final ServerSocketChannel server;

	public VildService(Path socket) throws IOException {
		Files.deleteIfExists(socket);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(socket));
		Thread thread = new Thread(this::serve, "vild");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (server.isOpen()) {
			try (SocketChannel client = server.accept()) {
				ByteBuffer request = ByteBuffer.allocate(1024);
				client.read(request);
				request.flip();
				client.write(ByteBuffer.wrap(("OK " + command(request)).getBytes(StandardCharsets.UTF_8)));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static String command(ByteBuffer request) {
		if (request.hasRemaining() && request.get(0) == (byte) 0x80) {
			StringBuilder hex = new StringBuilder();
			for (int i = 1; i < request.limit(); i++) {
				hex.append(String.format("%02x", request.get(i)));
			}
			return hex.toString();
		}
		return StandardCharsets.UTF_8.decode(request).toString();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
