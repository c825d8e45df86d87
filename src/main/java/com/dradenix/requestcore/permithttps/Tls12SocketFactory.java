/*
 * Wraps another SSLSocketFactory so that every socket it creates has all its supported non-SSL
 * protocols enabled. Each createSocket overload delegates to the wrapped factory and passes the
 * result through enableTls12. Cipher suite lists are passed through unchanged. MJOkHttp3Integrator
 * uses it on KitKat and older, and PermitHttpsUtils uses it on every version.
 */
package com.dradenix.requestcore.permithttps;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 4.4系统版本支持TLS1.2
 */
public class Tls12SocketFactory extends SSLSocketFactory {

   final SSLSocketFactory delegate;

   public Tls12SocketFactory(SSLSocketFactory base) {
      this.delegate = base;
   }

   @Override
   public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      Socket socket = delegate.createSocket(s, host, port, autoClose);
     return enableTls12(socket);
   }

   @Override
   public String[] getDefaultCipherSuites() {
      return delegate.getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
      return delegate.getSupportedCipherSuites();
   }


   /**
    * Example: supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} gives enabled {TLSv1, TLSv1.1, TLSv1.2}.
    * The match is a case-insensitive substring test, so any name containing "ssl" is dropped.
    */
   private Socket enableTls12(Socket socket) {
      // Sockets that are not SSLSocket are returned untouched.
      if (socket instanceof SSLSocket) {
         SSLSocket sslSocket = (SSLSocket) socket;
         //支持的协议
         String[] supportedProtocols = sslSocket.getSupportedProtocols();
         // The names are copied into an ArrayList because the fixed-size Arrays.asList view cannot
         // remove elements.
         List<String> supportedProtocolsList = new ArrayList<>(Arrays.asList(supportedProtocols));
         Iterator<String> iterator = supportedProtocolsList.iterator();
         while (iterator.hasNext()) {
            String protocol = iterator.next().toLowerCase();
            //去除SSL协议,仅使用TLS
            if (protocol.contains("ssl")) {
               iterator.remove();
            }
         }
         // If every supported protocol was removed, the full supported list is enabled instead, so
         // the socket never ends up with an empty protocol list.
         if (!supportedProtocolsList.isEmpty()) {
            sslSocket.setEnabledProtocols(supportedProtocolsList.toArray(new String[supportedProtocolsList.size()]));
         } else {
            sslSocket.setEnabledProtocols(supportedProtocols);
         }
      }
      return socket;
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException {
      Socket socket = delegate.createSocket(host, port);
      return enableTls12(socket);
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
      Socket socket = delegate.createSocket(host, port, localHost, localPort);
     return enableTls12(socket);
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      Socket socket = delegate.createSocket(host, port);
      return enableTls12(socket);
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      Socket socket = delegate.createSocket(address, port, localAddress, localPort);
      return enableTls12(socket);
   }
}
