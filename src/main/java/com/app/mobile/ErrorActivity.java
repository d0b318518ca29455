package com.app.mobile;

import akcl.dev.grm.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorActivity extends Activity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops a touch outside the window from closing the error screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.show_error);
        ((TextView)findViewById(R.id.error_text)).setText(R.string.error_text);
        ((Button)findViewById(R.id.error_btn_ok)).setOnClickListener(this);
        ((Button)findViewById(R.id.error_btn_copy)).setOnClickListener(this);
        ((Button)findViewById(R.id.error_btn_more)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // OK closes the screen. More replaces the generic message with the stack trace from the
        // launching intent's "stack" extra and shows the copy button.
        if (view.getId() == R.id.error_btn_ok) {
            finish();
        } else if (view.getId() == R.id.error_btn_copy) {
            // Copies whatever the text view shows at click time, so after expanding it copies the
            // stack trace.
            Clipboard.setPrimaryClipData(this, "text", null, ((TextView)findViewById(R.id.error_text)).getText().toString(), null, null, false);
        } else if (view.getId() == R.id.error_btn_more) {
            view.setVisibility(View.GONE);
            ((Button)findViewById(R.id.error_btn_copy)).setVisibility(View.VISIBLE);
            String stacktrace = getIntent().getStringExtra("stack");
            ((TextView)findViewById(R.id.error_text)).setText(stacktrace);
        }
    }
}
