/*
 * A crash screen that reads the throwable, the home activity class and a mail address from the
 * intent that launched it. It builds a text report and shows it in a preview that the bug icon
 * toggles. Send passes the report to an app handling ACTION_SEND, addressed to that mailbox. Skip,
 * back and the return from the send activity each restart the app at the home activity.
 */
package com.solsavex.common.uncaughtEx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import unnamed.SystemUtils;
import unnamed.CrashReporter;
import unnamed.FileUtils;
import unnamed.Logger;
import com.solsavex.addtext.R;

public class UncaughtExceptionActivity extends AppCompatActivity {

	private CrashReporter crashReporter;
	private String emailAddress, reportText;
	private Class homeActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uncaught_exception_activity);

		homeActivity = (Class) getIntent().getSerializableExtra("homeActivityExtra");

		// When the extra is missing, a built-in support address is used.
		emailAddress = getIntent().getStringExtra("emailAddressToExtra");
		if (emailAddress == null)
			emailAddress = "support@mail.example";

		// This must run before the preview is filled, because it is what sets reportText.
		prepareReport(getIntent());

		((TextView) findViewById(R.id.preview_txt)).setText(reportText);
		final View previewContainer = findViewById(R.id.preview_container);

		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReport();
			}
		});

		findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SystemUtils.restartApp(UncaughtExceptionActivity.this, homeActivity);
			}
		});

		findViewById(R.id.bug_ic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// INVISIBLE hides the preview but keeps its space in the layout.
				previewContainer.setVisibility(previewContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	public void onBackPressed() {
		// just restart home activity
		super.onBackPressed();
		// The restart runs after the default back handling has finished.
		SystemUtils.restartApp(UncaughtExceptionActivity.this, homeActivity);
	}

	private void prepareReport(Intent crashIntent) {
		Throwable t = (Throwable) crashIntent.getSerializableExtra("exceptionKey");
		crashReporter = CrashReporter.getInstance(getApplicationContext());
		crashReporter.collectCrashInfo(t, false);
		// Memory values are bytes divided by 1024*1024 with integer division, so they show whole
		// megabytes rounded down. For example, 268435456 bytes shows as 256.
		reportText = "Trace: \n" + crashReporter.stackTrace +
				"\nApp version: " + crashReporter.appVersion +
				"\nAndroid version: " + crashReporter.androidVersion +
				"\nModel: " + crashReporter.phoneModel +
				"\nMaxMem: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) +
				"\nHeap: " + Runtime.getRuntime().totalMemory() / (1024 * 1024) +
				"\nFree: " + Runtime.getRuntime().freeMemory() / (1024 * 1024) +
				"\nPhoneStorage: " + FileUtils.getPhoneStorageInfo(this) +
				"\nSDcardAvailable: " + FileUtils.isSdCardAvailable() +
				"\nSDcard: " + FileUtils.getSdCardInfo();
	}

	public void sendReport(){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddress});
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bug Detected");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, reportText);
		// onActivityResult matches request code 5 to restart the app once the sending app returns.
		startActivityForResult(sendIntent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("uncaughtEx", "ExceptionHandlerActivity.onActivityResult");
		// Any result code for this request restarts the app, including a cancelled send.
		if (5 == requestCode)
			SystemUtils.restartApp(UncaughtExceptionActivity.this, homeActivity);
	}
}
