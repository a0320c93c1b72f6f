package com.beltefen.capturein;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints the image that it is given (data: its Uri; extra "title": the print job's name) with the device's print
 * service, then closes.
 */
public class PrintDialogActivity extends Activity {

    private static final Logger log = LoggerFactory.getLogger(PrintDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            printHelper.printBitmap(getIntent().getStringExtra("title"), getIntent().getData());
        } catch (FileNotFoundException e) {
            log.error("nothing to print: {}", e.getMessage());
        }
        finish();
    }
}
