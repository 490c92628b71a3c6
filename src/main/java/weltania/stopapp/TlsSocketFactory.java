/*
 * An SSLSocketFactory that forwards every call to a delegate factory and limits each socket it
 * returns to TLSv1.2. The constructor tries a TLSv1.2 SSLContext. If the protocol is unavailable
 * or initialisation fails, it falls back to HttpsURLConnection's default factory. Every
 * createSocket overload casts the delegate's socket to SSLSocket and sets its enabled protocols to
 * PROTOCOLS, and cipher-suite queries pass straight through to the delegate.
 */
package weltania.stopapp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;
    /**
     * setEnabledProtocols throws IllegalArgumentException for any protocol name the socket does
     * not support.
     */
    public static final String[] PROTOCOLS = new String[]{"TLSv1.2"};

    public TlsSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the platform's default key managers, trust managers and
            // SecureRandom.
            context.init(null, null, null);
            factory = context.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // ignore
        }
        this.delegate = factory == null ? HttpsURLConnection.getDefaultSSLSocketFactory() : factory;
    }

    public final SSLSocket enableProtocols(Socket socket) {
        // The cast throws ClassCastException if the delegate ever returns a plain Socket.
        SSLSocket sslSocket = (SSLSocket) socket;
        sslSocket.setEnabledProtocols(PROTOCOLS);
        return sslSocket;
    }

    @Override
    public SSLSocket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public SSLSocket createSocket() throws IOException {
        // The socket is unconnected here, so protocols are set before connect and the later
        // handshake can use only TLSv1.2.
        return enableProtocols(this.delegate.createSocket());
    }

    @Override
    public SSLSocket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.delegate.createSocket(host, port, localHost, localPort);
        sslSocket.setEnabledProtocols(PROTOCOLS);
        return sslSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
        socket.setEnabledProtocols(PROTOCOLS);
        return socket;
    }

    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the returned
        // SSL socket also closes s.
        SSLSocket sslSocket = (SSLSocket) this.delegate.createSocket(s, host, port, autoClose);
        sslSocket.setEnabledProtocols(PROTOCOLS);
        return sslSocket;
    }

    @Override
    public SSLSocket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(this.delegate.createSocket(host, port));
    }

}
