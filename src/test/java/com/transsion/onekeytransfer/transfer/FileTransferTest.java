/*
 * Runs FileSender and FileReceiver against each other on loopback port 12400 under Robolectric,
 * with one Events object per side. Each Events records that side's callbacks and opens a latch on
 * its first final outcome. A test writes random source files and a list file, starts the receiver
 * and waits until the port shows as listening, then starts the sender with onSuccess and awaits
 * the latches. Some tests replace one side with a raw socket to end the exchange early. The list
 * file holds a JSON array of per-type totals on its first line, then one JSON FileInfo per line.
 */
package com.transsion.onekeytransfer.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;


import com.alibaba.fastjson.JSON;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A list file and its files go from FileSender to FileReceiver over port 12400 on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /**
     * Source files and list files go into this application's files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filesArriveWholeInTheirTypeFolders() throws Exception {
        File pic1 = source("a.jpg", 100000);
        File pic2 = source("b.jpg", 10);
        File doc = source("c.pdf", 70000);
        // The type totals match the files: type 3 has 100000 + 10 = 100010 bytes in 2 files, and
        // type 6 has 70000 bytes in 1 file.
        File list = writeList(new FileTypeInfo[]{new FileTypeInfo(3, 100010, 2), new FileTypeInfo(6, 70000, 1)},
                new FileInfo[]{info(pic1, 3), info(pic2, 3), info(doc, 6)});

        Events received = new Events();
        FileReceiver receiver = startReceiver(received);
        Events sent = new Events();
        // The sender gets its own type selection with the same byte totals. onSuccess starts the
        // connection to 127.0.0.1.
        new FileSender(sent, list.getPath(), types(3, 100010, 6, 70000), "127.0.0.1").onSuccess();

        // Both sides must reach a final callback within 20 seconds each, or the test fails instead
        // of hanging.
        assertTrue(sent.done.await(20, TimeUnit.SECONDS));
        assertTrue(received.done.await(20, TimeUnit.SECONDS));
        assertEquals("finished", sent.result);
        assertEquals("complete", received.result);
        // Types start and finish in list order, 3 before 6, on both ends.
        assertEquals(listOf(3, 6), received.started);
        assertEquals(listOf(3, 6), received.finished);
        assertEquals(listOf(3, 6), sent.started);
        // The final total progress is 100, so the sender counted every byte it announced.
        assertEquals(100, sent.lastTotal);
        // Received files are sorted by type under SDCardFile on external storage: type 3 into
        // Picture and type 6 into document.
        File root = new File(Environment.getExternalStorageDirectory(), "SDCardFile");
        assertSame(pic1, new File(root, "Picture/a.jpg"));
        assertSame(pic2, new File(root, "Picture/b.jpg"));
        assertSame(doc, new File(root, "document/c.pdf"));
        // Stops this receiver so it no longer occupies port 12400.
        receiver.onDisconnect();
    }

    @Test
    public void senderWithoutReceiverReportsConnectionError() throws Exception {
        File pic = source("d.jpg", 10);
        File list = writeList(new FileTypeInfo[]{new FileTypeInfo(3, 10, 1)}, new FileInfo[]{info(pic, 3)});
        Events sent = new Events();
        new FileSender(sent, list.getPath(), types(3, 10), "127.0.0.1").onSuccess();

        assertTrue(sent.done.await(20, TimeUnit.SECONDS));
        // No receiver is started here, so the connection to 12400 fails and the sender reports
        // code 3.
        assertEquals("failed 3", sent.result);
    }

    @Test
    public void missingListedFileStopsBothSidesAndDropsThePartialFile() throws Exception {
        File pic = source("e.jpg", 5000);
        File gone = new File(pic.getParentFile(), "gone.jpg");
        // gone.jpg is never written, but its entry claims 5000 bytes, so the type total is 5000 +
        // 5000 = 10000.
        FileInfo goneInfo = new FileInfo(gone.getPath(), 5000, 3, gone.getName());
        File list = writeList(new FileTypeInfo[]{new FileTypeInfo(3, 10000, 2)},
                new FileInfo[]{info(pic, 3), goneInfo});

        Events received = new Events();
        startReceiver(received);
        Events sent = new Events();
        new FileSender(sent, list.getPath(), types(3, 10000), "127.0.0.1").onSuccess();

        assertTrue(sent.done.await(20, TimeUnit.SECONDS));
        assertTrue(received.done.await(20, TimeUnit.SECONDS));
        // The sender fails with code 1 and the receiver pauses. The first file still arrives
        // whole, and no partial gone.jpg remains.
        assertEquals("failed 1", sent.result);
        assertEquals("paused", received.result);
        File root = new File(Environment.getExternalStorageDirectory(), "SDCardFile/Picture");
        assertSame(pic, new File(root, "e.jpg"));
        assertFalse(new File(root, "gone.jpg").exists());
    }

    @Test
    public void listNamedWithAnUnderscoreArrives() throws Exception {
        File pic = source("g.jpg", 10);
        // On the wire the list name is sent followed by an underscore and its size, as in
        // "download.temp_1000", so an underscore inside the name must not break parsing on the
        // receiver.
        File list = new File(context.getFilesDir(), "my_list.temp");
        writeList(new FileTypeInfo[]{new FileTypeInfo(3, 10, 1)}, new FileInfo[]{info(pic, 3)}).renameTo(list);

        Events received = new Events();
        startReceiver(received);
        Events sent = new Events();
        new FileSender(sent, list.getPath(), types(3, 10), "127.0.0.1").onSuccess();

        assertTrue(sent.done.await(20, TimeUnit.SECONDS));
        assertTrue(received.done.await(20, TimeUnit.SECONDS));
        assertEquals("finished", sent.result);
        assertEquals("complete", received.result);
    }

    @Test
    public void receiverClosingBeforeItsAnswerFailsTheSend() throws Exception {
        File pic = source("h.jpg", 10);
        File list = writeList(new FileTypeInfo[]{new FileTypeInfo(3, 10, 1)}, new FileInfo[]{info(pic, 3)});
        // A bare server socket takes the receiver's place. Reuse-address lets the bind succeed
        // while earlier connections on 12400 may still linger.
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(12400));
        Events sent = new Events();
        new FileSender(sent, list.getPath(), types(3, 10), "127.0.0.1").onSuccess();

        // Accepts the sender, reads its first line, then closes without replying; the sender must
        // then report code 6.
        Socket peer = server.accept();
        new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
        peer.close();
        server.close();
        assertTrue(sent.done.await(20, TimeUnit.SECONDS));
        assertEquals("failed 6", sent.result);
    }

    @Test
    public void listCutShortIsNotAcknowledged() throws Exception {
        Events received = new Events();
        startReceiver(received);
        Socket peer = new Socket("127.0.0.1", 12400);
        PrintStream out = new PrintStream(peer.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        // The header is name, underscore, byte count; the receiver answers "Server_Recived" before
        // the list bytes follow.
        out.println("download.temp_1000");
        out.flush();
        assertEquals("Server_Recived", in.readLine());
        // the old phone goes away after 10 of the 1000 bytes it announced
        out.print("[{\"size\":1");
        out.flush();
        // Half-closing sends end of stream, so the receiver sees only 10 of the 1000 announced
        // bytes.
        peer.shutdownOutput();

        // Null means the receiver closed the connection without acknowledging the list, and it
        // reports error 6.
        assertNull(in.readLine());
        peer.close();
        assertTrue(received.done.await(20, TimeUnit.SECONDS));
        assertEquals("error 6", received.result);
    }

    private FileReceiver startReceiver(Events events) throws Exception {
        FileReceiver receiver = new FileReceiver(events, context);
        // onConnect starts listening in the background, so the port is polled rather than assumed
        // open.
        receiver.onConnect();
        // The sender may only connect once the receiver listens on 12400 (0x3070).
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 seconds; the assertion after the loop fails the test if
        // the port never opened.
        while (!listening() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(listening());
        return receiver;
    }

    /** True while a socket listens on port 12400 (0x3070). */
    public static boolean listening() throws IOException {
        // Reads the kernel's IPv4 and IPv6 socket tables. Where neither file exists the result is
        // false.
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            File f = new File(table);
            if (f.exists()) {
                for (String line : Files.readAllLines(f.toPath())) {
                    String[] cols = line.trim().split("\\s+");
                    // cols[1] is the local address as hexadecimal ip:port, and cols[3] is the
                    // state, where 0A means listening. The header line has "local_address" in
                    // cols[1], so it never matches.
                    if (cols.length > 3 && cols[1].endsWith(":3070") && "0A".equals(cols[3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private File source(String name, int size) throws IOException {
        File dir = new File(context.getFilesDir(), "outbox");
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[size];
        // The generator is seeded with the size, so each size always produces the same bytes.
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private static FileInfo info(File f, int type) {
        // The recorded size is the file's current length, so the file must already be written.
        return new FileInfo(f.getPath(), f.length(), type, f.getName());
    }

    private File writeList(FileTypeInfo[] typeInfos, FileInfo[] infos) throws IOException {
        // Every call writes to the same download.temp and overwrites the previous list.
        File list = new File(context.getFilesDir(), "download.temp");
        PrintStream out = new PrintStream(new FileOutputStream(list));
        List<FileTypeInfo> typeList = new ArrayList<FileTypeInfo>();
        Collections.addAll(typeList, typeInfos);
        out.println(JSON.toJSONString(typeList));
        for (FileInfo info : infos) {
            out.println(JSON.toJSONString(info));
        }
        out.close();
        return list;
    }

    private static List<FileTypeInfo> types(long... typeAndSize) {
        List<FileTypeInfo> list = new ArrayList<FileTypeInfo>();
        // Reads the arguments as (type, bytes) pairs with a count of 1 each. types(3, 100010, 6,
        // 70000) gives two entries, and an odd argument count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < typeAndSize.length; i += 2) {
            list.add(new FileTypeInfo((int) typeAndSize[i], typeAndSize[i + 1], 1));
        }
        return list;
    }

    private static List<Integer> listOf(Integer... values) {
        List<Integer> list = new ArrayList<Integer>();
        Collections.addAll(list, values);
        return list;
    }

    private static void assertSame(File expected, File actual) throws IOException {
        // The failure message is the missing path. The contents must then match byte for byte.
        assertTrue(actual.getPath(), actual.exists());
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /**
     * Records both sides' callbacks; done opens on the first final one.
     */
    static class Events implements TransferCallback, TransferStateListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> started = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> finished = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Holds only the first final outcome; later ones still count down but leave it unchanged.
         */
        volatile String result;
        volatile int lastTotal;

        private void end(String what) {
            if (result == null) {
                result = what;
            }
            // Counting down an open latch does nothing, so repeated final callbacks are harmless.
            done.countDown();
        }

        public void onStart() {
        }

        public void onFileTypesLoaded(List<FileTypeInfo> types) {
        }

        public void onFileReady(File file) {
        }

        /**
         * The receiver's type callbacks and the sender's type callbacks both append to these
         * lists, which works because each side gets its own Events.
         */
        public void onTypeStarted(int type) {
            started.add(type);
        }

        public void onProgress(int progress) {
        }

        public void onTypeFinished(int type) {
            finished.add(type);
        }

        public void onOverallProgress(int progress) {
        }

        public void onComplete() {
            end("complete");
        }

        public void onErrorCode(int code) {
            end("error " + code);
        }

        public void onStatus(int code, String message) {
        }

        public void onPause() {
            end("paused");
        }

        public void onReset() {
        }

        public void onIdle() {
        }

        public void onFileProgress(int progress) {
        }

        public void onSent() {
        }

        public void onTotalProgress(int progress) {
            lastTotal = progress;
        }

        public void onFinished() {
            end("finished");
        }

        public void onFailed(int code) {
            end("failed " + code);
        }

        public void onFileTypeStarted(int type) {
            started.add(type);
        }

        public void onFileTypeFinished(int type) {
            finished.add(type);
        }
    }
}
