package com.dalleria.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * CMP 서버와의 TCP 연결
 */
public class KSNet {
	private final Socket socket;

	public KSNet(String hostname, int port) throws KSNetException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 10000);
			socket.setSoTimeout(30000);
		} catch (IOException e) {
			throw new KSNetException(e.getMessage());
		}
	}

	public void write(byte[] data) throws IOException {
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	public void readFully(byte[] buffer) throws IOException {
		new DataInputStream(socket.getInputStream()).readFully(buffer);
	}

	public void close() throws KSNetException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new KSNetException(e.getMessage());
		}
	}
}
