/*
 * Exercises AudioCacheService under Robolectric. Each test binds a fresh service and waits for it
 * to load its cache file, then sends DOWNLOAD and DELETE intents and checks item status, path and
 * files on disk. Robolectric only records started services, so the until helper runs them by hand.
 * Every FileDownloader intent goes to the one shared downloader, and any other IntentService is
 * built anew. The cancel test serves a body that stalls on the release latch, and tearDown opens
 * that latch and stops the server so a failed run leaves no handler thread waiting.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    static final String P = "com.teldelor.devro.ahlam01";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-shot latch the slow handler waits on before its second byte; it is counted down by the
     * test and again in tearDown, and a second countDown on zero does nothing.
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    String base;
    /**
     * Built once per test and reused, so a later cancel intent reaches the same object that is
     * running the download.
     */
    FileDownloader downloader;
    /**
     * Numbers each intent handed to the downloader, so the cancel test can wait until the second
     * one has been delivered.
     */
    int startId;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        base = "http://localhost:" + StandInServer.PORT + "/";
        downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        if (server != null) server.stop(0);
    }

    /** Runs the services AudioCacheService started and delivers their broadcasts until done. */
    void until(Callable<Boolean> done) throws Exception {
        // Polls up to 1000 rounds of about 10 ms, so a condition that never holds fails the final
        // assert after roughly ten seconds.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Intent next;
            // Drains every queued start, including starts made by the handlers it runs, before
            // idling the looper.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (cls == FileDownloader.class)
                    downloader.onStartCommand(next, 0, ++startId);
                else
                    Robolectric.buildIntentService(cls.asSubclass(IntentService.class), next).create().handleIntent();
            }
            // Runs posted main-thread work such as broadcast deliveries, so the service sees the
            // results of what just ran.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    AudioCacheService bindAndLoad() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
        service.requestLoad("Audio87375_cache.dat");
        // requestLoad finishes asynchronously; loadedFile only names the file once loading is
        // done.
        until(() -> "Audio87375_cache.dat".equals(service.loadedFile));
        return service;
    }

    void send(AudioCacheService service, String action, String uri) {
        // For DOWNLOAD the action becomes com.teldelor.devro.ahlam01.AudioCache.action.DOWNLOAD,
        // delivered through onStartCommand because nothing starts the service for real.
        Intent intent = new Intent(P + ".AudioCache.action." + action, null, app, AudioCacheService.class);
        service.onStartCommand(intent.putExtra(P + ".extra.FROM_URI", uri), 0, 1);
    }

    @Test
    public void downloadIsKeptAcrossAReloadOfTheCacheFileAndDeleted() throws Exception {
        AudioCacheService service = bindAndLoad();
        String uri = base + "Audio87375/remote.mp3";
        send(service, "DOWNLOAD", uri);
        until(() -> service.getItemStatus(uri) == CacheState.DOWNLOADED);
        File file = new File(service.getItemPath(uri));
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/Audio87375/remote.mp3").toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(uri));

        // onDestroy writes the cache file; waiting for it to exist before binding again makes the
        // reload read the persisted entries.
        service.onDestroy();
        until(() -> app.getFileStreamPath("Audio87375_cache.dat").exists());
        AudioCacheService reloaded = bindAndLoad();
        assertEquals(CacheState.DOWNLOADED, reloaded.getItemStatus(uri));
        assertTrue(reloaded.isCached(uri));
        assertEquals(file.getPath(), reloaded.getItemPath(uri));

        send(reloaded, "DELETE", uri);
        until(() -> !reloaded.isCached(uri));
        assertFalse(file.exists());
        // DELETE removes the file but keeps the entry, returning its status to READY.
        assertEquals(CacheState.READY, reloaded.getItemStatus(uri));
    }

    @Test
    public void refusedTypeOfflineAndMissingFileEndWithoutACachedCopy() throws Exception {
        AudioCacheService service = bindAndLoad();
        String page = base + "7.html";
        send(service, "DOWNLOAD", page);
        // A page is not accepted as audio, so the download ends in ERROR with nothing at the
        // item's path.
        until(() -> service.getItemStatus(page) == CacheState.ERROR);
        assertFalse(new File(service.getItemPath(page)).exists());
        assertFalse(service.isCached(page));

        String gone = base + "gone.mp3";
        // An entry marked DOWNLOADED and cached whose file never existed; DELETE must still clear
        // it, and does so without waiting on any service.
        service.setItemStatus(gone, CacheState.DOWNLOADED);
        service.setItemPath(gone, new File(service.getCacheDirPath(), "gone.mp3").getPath());
        service.setItemFlag(gone, true);
        send(service, "DELETE", gone);
        assertFalse(service.isCached(gone));
        assertEquals(CacheState.READY, service.getItemStatus(gone));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, download returns false and starts no service at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(service.download(base + "Audio87375/remote.mp3", false, false));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelStopsARunningDownloadAndLeavesNoFile() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Announces two bytes but sends one, so the client sees a transfer in progress and
            // blocks on the rest until the latch opens.
            exchange.sendResponseHeaders(200, 2);
            OutputStream out = exchange.getResponseBody();
            out.write(1);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.write(2);
            out.close();
        });
        server.start();
        AudioCacheService service = bindAndLoad();
        String uri = "http://localhost:" + server.getAddress().getPort() + "/slow.mp3";
        send(service, "DOWNLOAD", uri);
        until(() -> service.getItemStatus(uri) == CacheState.DOWNLOADING);
        // The cancel must reach the downloader before the server is released, or the download
        // could simply complete.
        service.cancelDownload(uri);
        until(() -> startId == 2);
        // Lets the handler finish, so the downloader's blocked read returns and it can act on the
        // cancel.
        release.countDown();
        until(() -> service.getItemStatus(uri) == CacheState.CANCELLED);
        assertFalse(new File(service.getItemPath(uri)).exists());
        // Neither the final file nor its ".part" partial file may remain.
        assertFalse(new File(service.getItemPath(uri) + ".part").exists());
    }
}
