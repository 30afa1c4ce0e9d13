/*
 * Runs an outgoing transfer in the background. It connects to client.target on port 12400, sends a
 * "name_length" header for a list file, and streams that file after the "Server_Recived" reply.
 * After "Server_Recive_Success" it walks the list and streams each named file over the same
 * socket. List lines after the first are JSON file entries: each entry's declared size caps the
 * bytes sent, and its type drives per-type progress. Progress and failures go to client.listener,
 * with failure codes 1 missing file, 3 connection, 4 security, 5 reply timeout and 6 other.
 * sendFiles reuses the socket fields that doInBackground opens, and closeAll and doInBackground's
 * finally close them.
 */
package com.transsion.onekeytransfer.transfer;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class FileSendTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the target host, listener, file-type list and totals, and holds the current
     * tracker; each listener call is skipped when the listener is null.
     */
    final FileSender client;
    /**
     * Kept as fields so closeAll and the finally block can close whatever was opened before a
     * failure; each stays null until its step has run.
     */
    private Socket socket=null;
    private InputStream inputStream=null;
    private OutputStream outputStream=null;
    private BufferedReader socketReader=null;
    private PrintStream printWriter=null;
    private String listPath;
    /**
     * Sends the list file at listPath; the connection goes to client.target.
     */
    public FileSendTask(FileSender client, String listPath){
        super();
        this.client = client;
        this.listPath =listPath;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Log.d(FileSender.TAG, "doInBackground: Ip Adress: "+client.target);
             // A refused connection raises ConnectException, caught before its parent
             // SocketException; both report code 3.
             socket=new Socket(client.target,12400);
            // Each readLine below waits at most 10 seconds; SocketTimeoutException then ends the
            // task with code 5.
            socket.setSoTimeout(10000);
             inputStream=socket.getInputStream();
             outputStream=socket.getOutputStream();
            socketReader=new BufferedReader(new InputStreamReader(inputStream));
            printWriter=new PrintStream(outputStream);
            File file = new File(listPath);
            // The socket is already open when the list is checked, so a missing list still
            // connects, then closes and reports code 1.
            if(!file.exists()){
                LogUtils.logDebug(FileSender.TAG, "file_info not exit");
                closeAll();
                if (client.listener!=null){
                    client.listener.onFailed(1);
                }
                return null;
            }
            String fileName = file.getName();
            long fileLength = file.length();
            // The header is the name and byte length joined by an underscore: a 2048-byte
            // list.json is announced as list.json_2048.
            printWriter.println(fileName+"_"+fileLength);
            printWriter.flush();
            String serverMsg = socketReader.readLine();
            LogUtils.logDebug(FileSender.TAG, "serverMsg: "+serverMsg);
            // Any reply other than the exact ack, including null on a closed stream, ends the task
            // without sending, reported as code 6.
            if("Server_Recived".equals(serverMsg)){
                byte[] buf = new byte[65536];
                // The raw bytes follow with no terminator, so the length in the header is the only
                // boundary sent.
                InputStream fin = new FileInputStream(file);
                try {
                    int bufferSize;
                    while ((bufferSize=fin.read(buf))!=-1){
                        outputStream.write(buf,0,bufferSize);
                        Log.d(FileSender.TAG, "doInBackground: send info file");
                    }
                    outputStream.flush();
                } finally {
                    fin.close();
                }
                 serverMsg = socketReader.readLine();
                LogUtils.logDebug(FileSender.TAG, "serverMsg: "+serverMsg);
                if("Server_Recive_Success".equals(serverMsg)){//此处等待服务器资源的回应
                    LogUtils.logDebug(FileSender.TAG, "sendFiles");
                    sendFiles(file,outputStream,socket);

                }else {
                    closeAll();
                    if (client.listener!=null){
                        client.listener.onFailed(6);
                    }
                    return null;
                }
            }else {
                closeAll();
                if (client.listener!=null){
                    client.listener.onFailed(6);
                }
                return null;
            }
        } catch (FileNotFoundException e) {
            if (client.listener!=null){
                client.listener.onFailed(1);
            }
            e.printStackTrace();
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        } catch (ConnectException e){
            if (client.listener!=null){
                client.listener.onFailed(3);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        }catch (SocketTimeoutException e){
            if (client.listener!=null){
                client.listener.onFailed(5);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        }catch (SocketException e){
            if (client.listener!=null){
                client.listener.onFailed(3);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        }catch (SecurityException e){
            if (client.listener!=null){
                client.listener.onFailed(4);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        }catch (IOException e){
            if (client.listener!=null){
                client.listener.onFailed(6);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        }catch (Exception e){
            if (client.listener!=null){
                client.listener.onFailed(6);
            }
            LogUtils.logDebug(FileSender.TAG, "doInBackground: "+e.toString());
        } finally {

            try {
                if(printWriter!=null){
                    printWriter.close();
                }
                if (socketReader!=null){
                    socketReader.close();
                }
                if (outputStream!=null){
                    outputStream.close();
                }
                if (inputStream!=null){
                    inputStream.close();
                }
                if(socket!=null&&!socket.isClosed())
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.logDebug(FileSender.TAG, "STop "+e.toString());
            }
        }
        return null;
    }


    /**
     * Streams every file named in the list, in list order, with no separators, so the declared
     * sizes are the only boundaries sent. Per-type progress compares bytesThisType with the
     * current type's size, and total progress compares bytes sent with client.totalSize.
     */
    private void sendFiles(File fileList,OutputStream outputStream,Socket sendSocket) {
        FileInputStream fis = null;
        long overallSentThisSocket = 0;
        int bytesread;
        long totalSize=0;
        BufferedReader listReader= null;
        FileInputStream listStream=null;
        // Runs before the try, like totalSize below, so an exception here, including a null type,
        // escapes to doInBackground's generic catch as code 6.
        FileTypeInfo firstType = client.nextFileType(client.fileTypes);
        long bytesThisType =0;
        // Divisor for the overall percentage; if it is zero while bytes are sent, the division
        // throws ArithmeticException, caught below as code 6.
        totalSize=client.totalSize(client.fileTypes);
        try {

            listStream=new FileInputStream(fileList);
            listReader=new BufferedReader(new InputStreamReader(listStream));
            long currentSize=firstType.getSize();
             bytesread = 0;
            long infoCount=0;
             int currentType=firstType.getType();
            byte[] toSend = new byte[1024 * 64];
            Log.d(FileSender.TAG, "sendFiles: come");
              String str;
             if(client.listener!=null){
               client.listener.onFileTypeStarted(currentType);
             }
            while ((str=listReader.readLine())!=null){
                // the first line of the list is skipped
                if(infoCount==0){
                    Log.d(FileSender.TAG, "sendFiles: continue");
                    infoCount++;
                    continue;
                }else {
                    infoCount++;
                    Log.d(FileSender.TAG, "sendFiles: info "+str);
                    LogUtils.logDebug(FileSender.TAG, "send Files ...");
                    // A malformed JSON line makes fastjson throw, which the generic catch reports
                    // as code 6.
                    FileInfo fileInfo = JSON.parseObject(str, FileInfo.class);
                    File sendingFile = new File(fileInfo.getPath());

                    // The declared size caps the bytes sent even when the file on disk is longer.
                    long sendingFileSize = fileInfo.getSize();
                    long bytesReadSendingFile = 0;

                    // A listed file that no longer exists stops the whole run rather than being
                    // skipped.
                    if (sendingFile.exists()) {
                        // Type switches stop at 8: a type above 8 is clamped to 8, and once the
                        // current type is 8, later changes are ignored. For example, a type-10
                        // line after type 3 finishes 3 and starts 8, and a following type-12 line
                        // keeps counting under 8.
                        if(currentType!=fileInfo.getType()&&currentType<8){
                            //上报上一类别已完成

                            if(client.listener!=null){
                                client.listener.onFileTypeFinished(currentType);
                            }
                            currentType=fileInfo.getType();
                            if(currentType>8){
                                currentType=8;
                            }
                            bytesThisType=0;
                            // Assumes client.nextFileType advances in the same type order as the list
                            // lines; otherwise currentSize belongs to another type.
                            currentSize=client.nextFileType(client.fileTypes).getSize();
                            if(client.listener!=null){
                                client.listener.onFileTypeStarted(currentType);
                            }
                        }
                        // A new observer for each file replaces client.tracker while that file is
                        // read; the finally block stops whichever one is current if a failure
                        // interrupts.
                        client.tracker = new FileDeleteObserver(null, client, sendingFile);
                        client.tracker.startWatching();
                        fis=new FileInputStream(sendingFile);
                        while ((bytesread = fis.read(toSend)) != -1) {
                            bytesReadSendingFile += bytesread;
                            if (bytesReadSendingFile <= sendingFileSize) {

                                outputStream.write(toSend, 0, bytesread);
                                bytesThisType+=bytesread;

                                // Integer percent of the current type: 65536 bytes of a
                                // 262144-byte type give 25; the long product avoids int overflow
                                // before dividing.
                                int currentProgress = (int) (bytesThisType*100/currentSize);
                                if(client.listener!=null)
                                        client.listener.onFileProgress(currentProgress);
                                overallSentThisSocket+=bytesread;
                                // Same formula against the grand total, so it reaches 100 only
                                // when every listed byte has gone out.
                                int OverallProgress = (int) (overallSentThisSocket*100/totalSize);
                                if(client.listener!=null)
                                    client.listener.onTotalProgress(OverallProgress);
                            } else {
                                // Trims the last chunk to the declared size. With 100000 declared
                                // and 65536-byte reads, the count reaches 131072 after the second
                                // read, so 65536 - 31072 = 34464 bytes go out for a total of
                                // 100000, then the loop stops.
                                bytesread -= (int) (bytesReadSendingFile - sendingFileSize);
                                outputStream.write(toSend, 0, bytesread);
                                bytesThisType+=bytesread;

                                int currentProgress = (int) (bytesThisType*100/currentSize);
                                if(client.listener!=null)
                                        client.listener.onFileProgress(currentProgress);
                                overallSentThisSocket+=bytesread;
                                int OverallProgress = (int) (overallSentThisSocket*100/totalSize);
                                if(client.listener!=null)
                                    client.listener.onTotalProgress(OverallProgress);
                                break;
                            }
                        }
                        client.tracker.stopWatching();
                        LogUtils.logDebug(FileSender.TAG, "count "+infoCount );
                    } else {
                        closeAll();
                        LogUtils.logDebug(FileSender.TAG, "File not exist");
                        if (client.listener!= null) {
                            client.listener.onFailed(1);
                        }
                        break;
                    }

                    outputStream.flush();
                    fis.close();

                    // Nulled after closing so the finally block does not close it again.
                    fis = null;
                }
            }
            // Completion is only reported when every listed byte went out; a short file leaves the
            // totals unequal and the run is reported as failed.
            if(client.listener!=null&&overallSentThisSocket==totalSize){
                // The last type's finish is reported here, before onFinished, because the loop
                // reports a type's finish only when the next type starts.
                client.listener.onFileTypeFinished(currentType);
                client.listener.onFinished();
            }
            if (overallSentThisSocket == totalSize) {
                LogUtils.logDebug(FileSender.TAG, "Success");
                outputStream.close();
                sendSocket.close();

            } else {
                closeAll();
                if(client.listener!=null){
                    client.listener.onFailed(6);
                }
            }
        } catch (FileNotFoundException e) {
            if(client.listener!=null){
                client.listener.onFailed(1);
            }
            LogUtils.logDebug(FileSender.TAG, "SendFiles " + e.toString());
        } catch (IOException e) {
            if(client.listener!=null){
                client.listener.onFailed(6);
            }

            LogUtils.logDebug(FileSender.TAG, "SendFiles " + e.toString());
        } catch (Exception e) {
            if(client.listener!=null){
                client.listener.onFailed(6);
            }

            LogUtils.logDebug(FileSender.TAG, "SendFiles " + e.toString());
        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
                if (client.tracker != null) {
                    client.tracker.stopWatching();
                }

                if (listReader!=null){
                    listReader.close();
                }
                if (listStream!=null){
                    listStream.close();
                }
                if (overallSentThisSocket != totalSize) {
                    closeAll();
                }

            } catch (IOException e) {
                LogUtils.logDebug(FileSender.TAG, "Stream close " + e.toString());
            }
        }
    }
    /**
     * Closes the socket first, which per java.net.Socket also closes its streams, then the
     * wrappers; the fields keep their references, so doInBackground's finally closes them again.
     */
    public void closeAll() throws IOException{
        if(socket!=null&&!socket.isClosed())
            socket.close();
        if(socketReader!=null){
            socketReader.close();
        }
        if(printWriter!=null){
            printWriter.close();
        }
        if(inputStream!=null){
            inputStream.close();
        }
        if(outputStream!=null){
            outputStream.close();
        }
    }
}
