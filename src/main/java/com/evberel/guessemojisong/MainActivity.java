/*
 * Launcher screen whose two buttons share one click handler. The handler always opens the game
 * screen, and only the tapped button's id decides the "state" extra it sends.
 */
package com.evberel.guessemojisong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: New game starts GameActivity with state "0", Continue with state "1", which
 * resumes the song whose list position GameActivity saved on pause.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnNewGame).setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, GameActivity.class);
        // Any clicked view other than Continue, New game included, sends "0".
        intent.putExtra("state", view.getId() == R.id.btnContinue ? "1" : "0");
        startActivity(intent);
    }
}
