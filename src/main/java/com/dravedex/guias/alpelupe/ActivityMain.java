package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen, which hosts the guide's sections.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * The running main screen, for code that has no Context of its own (LocationTracker).
     */
    public static ActivityMain instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public Context getContext() {
        return this;
    }
}
