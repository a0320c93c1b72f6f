/*
 * Checks that the HTTP rolling appender posts a rolled-over log and still works without a post
 * address. Each case builds an appender with its own LoggerContext, a time-based policy and a
 * message-only encoder, logs a line, moves the policy clock a day ahead and logs again so the file
 * rolls over. The upload list on the Harness server is read before and after. With an address it
 * grows by one body holding the "logfile" part and gzip data; without one it stays the same and
 * only the dated archive is left.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldebex.mweagle.rolling.HttpRollingFileAppender;
import com.eldebex.mweagle.rolling.HttpTimeBasedRollingPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * The log upload: a rolled-over log file is compressed and posted to the upload address.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /** Logs a line, a day passes, and the next line rolls the log over. */
    private static void rollOver(HttpRollingFileAppender<ILoggingEvent> appender) {
        Logger logger = ((LoggerContext) appender.getContext()).getLogger("capturein");
        logger.addAppender(appender);
        logger.info("a line of yesterday");
        ((HttpTimeBasedRollingPolicy<ILoggingEvent>) appender.getRollingPolicy()).getTimeBasedFileNamingAndTriggeringPolicy()
                .setCurrentTime(System.currentTimeMillis() + 86400000L);
        // The policy clock now reads a day later, so this second line rolls over the file holding
        // the first.
        logger.info("a line of today");
        appender.stop();
    }

    private static HttpRollingFileAppender<ILoggingEvent> appender(File folder, String postAddress) {
        LoggerContext context = new LoggerContext();
        HttpRollingFileAppender<ILoggingEvent> appender = new HttpRollingFileAppender<>();
        appender.setContext(context);
        appender.setFile(new File(folder, "capturein.log").getPath());
        HttpTimeBasedRollingPolicy<ILoggingEvent> policy = new HttpTimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setParent(appender);
        // The .gz suffix makes logback gzip each archive; the date token names the archive after
        // the period it closes.
        policy.setFileNamePattern(new File(folder, "capturein.%d{yyyy-MM-dd}.log.gz").getPath());
        policy.start();
        appender.setRollingPolicy(policy);
        appender.setPostAddress(postAddress);
        appender.setParamKey("logfile");
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%msg%n");
        encoder.start();
        appender.setEncoder(encoder);
        appender.start();
        return appender;
    }

    @Test
    public void aRolledOverLogIsPostedCompressedAndAnAppenderWithoutAddressOnlyLogsLocally() throws Exception {
        // The Harness server's upload list outlives single tests, so counts are taken relative to
        // this one.
        int before = Harness.server().uploads.size();
        File folder = Files.createTempDirectory("logs").toFile();
        HttpRollingFileAppender<ILoggingEvent> appender = appender(folder, "https://logs.service.example/upload");
        rollOver(appender);
        assertEquals(before + 1, Harness.server.uploads.size());
        // ISO-8859-1 maps every byte to one char, so the binary body can be searched as text.
        String upload = new String(Harness.server.uploads.get(before), "ISO-8859-1");
        assertTrue(upload.contains("name=\"logfile\""));
        // 0x1f 0x8b opens every gzip stream, so this shows the posted file is compressed.
        assertTrue(upload.contains("\u001f\u008b"));

        File local = Files.createTempDirectory("logs").toFile();
        HttpRollingFileAppender<ILoggingEvent> offline = appender(local, null);
        assertTrue(offline.isStarted());
        rollOver(offline);
        // The archive carries today's date: only the policy clock moved, and the period it closed
        // began today.
        assertTrue(new File(local, "capturein." + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + ".log.gz").exists());
        // Still one above the start, so the appender without an address posted nothing.
        assertEquals(before + 1, Harness.server.uploads.size());
    }
}
