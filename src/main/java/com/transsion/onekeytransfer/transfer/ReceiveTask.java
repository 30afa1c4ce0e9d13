/*
 * Receives one file over TCP on a background thread. It listens on port 12400, accepts a single
 * connection and reads a header line giving the name and size. It acknowledges the header, copies
 * the announced number of bytes into a temp file supplied by the FileReceiver, and acknowledges
 * again. It then hands the file and the still-open input stream back to the receiver. Failures
 * reach the receiver's listener as numeric error codes, and the finally block closes the streams
 * and sockets.
 */
package com.transsion.onekeytransfer.transfer;

import android.os.AsyncTask;
import android.util.Log;

import com.transsion.onekeytransfer.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class ReceiveTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the listener, the temp file, the follow-up receiveStream call and the stopped flag.
     */
    final FileReceiver owner;
    private ServerSocket serverSocket;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private BufferedReader reader;
    private PrintStream writer;

    ReceiveTask(FileReceiver receiver) {
        owner = receiver;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            serverSocket = new ServerSocket();
            // Set before bind so port 12400 can be bound again while an earlier connection on it
            // lingers in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(12400));
            // Blocks until one sender connects; closeSockets on another thread makes this throw
            // SocketException, reported as code 3.
            socket = serverSocket.accept();
            if (owner.listener != null) {
                owner.listener.onStart();
            }
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            writer = new PrintStream(outputStream);
            // header line: "<name>_<size>"; the size follows the last underscore
            String fileInfo = reader.readLine();
            Log.d("FileReciverImp", "doInBackground: " + fileInfo);
            // For the header "docs/a_b.txt_2048", the last underscore splits off "2048" and
            // getName turns "docs/a_b.txt" into "a_b.txt"; a header with no underscore makes
            // substring(0, -1) throw, and a null line at end of stream throws
            // NullPointerException, both reported as code 6.
            String fileName = new File(fileInfo.substring(0, fileInfo.lastIndexOf("_"))).getName();
            // A non-numeric size throws NumberFormatException, which also becomes code 6.
            long fileSize = Long.valueOf(fileInfo.substring(fileInfo.lastIndexOf("_") + 1));

            // getName has already stripped directories, and this check rejects empty, "." and
            // "..", so the name cannot refer to a directory.
            final File file = isPlainFileName(fileName) ? owner.getReceiveTempFile(fileName) : null;

            // No usable file means no acknowledgement is sent; the receiver is told to disconnect
            // and the finally block still closes everything.
            if (file == null) {
                owner.onDisconnect();
                Log.d("FileReciverImp", "doInBackground: file create fail");
                return null;
            }
            // Tells the sender the header was accepted and the file bytes can follow.
            writer.println("Server_Recived");
            writer.flush();

            LogUtils.logDebug("FileReciverImp", "Server_Recived");

            byte[] bytes = new byte[1024 * 64];
            int length;

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            long progress = 0;
            try {
                while ((length = inputStream.read(bytes)) != -1) {

                    fileOutputStream.write(bytes, 0, length);
                    progress += length;

                    // Stops once the count reaches the announced size, leaving any later data in
                    // the stream for receiveStream.
                    if (progress == fileSize) {
                        break;
                    }
                }
                fileOutputStream.flush();
            } finally {
                // Runs even if a write throws, so the file handle is released before the exception
                // reaches the handlers below.
                fileOutputStream.close();
            }
            // A stream that ends before the announced size leaves the list short; it is not
            // acknowledged
            if (progress < fileSize) {
                throw new IOException("List ended after " + progress + " of " + fileSize + " bytes");
            }
            // Sent only after the full announced size has been written.
            writer.println("Server_Recive_Success");
            writer.flush();

            // Continues reading from the same raw stream; everything is closed by the finally
            // block only after this returns.
            owner.receiveStream(file, inputStream);

            return null;
        } catch (FileNotFoundException e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(1);
            }
            e.printStackTrace();
        } catch (ConnectException e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(3);
            }
            e.printStackTrace();

        } catch (SecurityException e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(4);
            }
            e.printStackTrace();
        } catch (SocketException e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(3);
            }
            Log.e("FileReciverImp", "doInBackground:  exception:" + e.toString());
        } catch (IOException e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(6);
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (owner.listener != null) {
                owner.listener.onErrorCode(6);
            }
            e.printStackTrace();
        } finally {
            // Closes the reader and writer wrappers, then the raw streams, then the socket, and
            // finally the server socket so port 12400 is freed for the next run.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
                if (serverSocket != null && (!serverSocket.isClosed())) {
                    serverSocket.close();
                }

            } catch (IOException e) {

            }
        }
        return null;
    }

    private static boolean isPlainFileName(String name) {
        return !name.isEmpty() && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Lets another thread abort a transfer: closing the sockets makes a blocked accept or read
     * throw. The stopped flag is set only when none of the closes throws an IOException.
     */
    public void closeSockets() {

        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (serverSocket != null && (!serverSocket.isClosed())) {
                serverSocket.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            owner.stopped = true;
        } catch (IOException e) {

        }
    }
}
