/*
 * Shows an animated logo and caption, starts OneSignal and reads the device's ANDROID_ID, then
 * after two seconds fetches a settings JSON object with Volley and opens a screen chosen from it.
 * onCreate wires the views and schedules the fetch, onResume and onPause drive the logo animation,
 * and onDestroy drops the pending fetch and any request tagged with this activity. A network
 * failure shows a dialog whose retry calls getAppSettings again on the same queue.
 */
package com.miviren.ghostshop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    public ImageView logo_holder;
    public TextView text_holder;
    public ProgressBar progressBar;
    public TextView checkUpdate;
    public String deviceId;
    public Animation anim_logo, anim_txt;
    /**
     * Built with the no-argument constructor while the activity is created, so it posts to the
     * main thread; it carries only the delayed first fetch, which onDestroy removes.
     */
    public Handler handler = new Handler();
    /**
     * Stays null until the first fetch creates it, so onDestroy must check it before cancelling.
     */
    public RequestQueue queue;

    /**
     * Reads all six keys with getString, which throws if any key is missing; the catch below then
     * only logs, and no screen opens while the spinner keeps showing. The branches are tried in a
     * fixed order: hashtag, then maintenance, then version. For example, hashtag "false",
     * maintenance "false" and version "1.1" lead to the update screen.
     */
    public void getAppSettings() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.api_url) + "Settings", (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String version = response.getString(VegaKeys.versionKey);
                            String update_url = response.getString(VegaKeys.updateUrlKey);
                            String update_type = response.getString(VegaKeys.updateTypeKey);
                            String is_maintenance = response.getString(VegaKeys.maintenanceKey);
                            String is_hashtag_enabled = response.getString(VegaKeys.hashtagEnabledKey);
                            String notice = response.getString(VegaKeys.noticeKey);

                            Intent intent;

                            // Tested first, so it wins even when maintenance is also "true";
                            // unlike the maintenance and current-version branches, it does not
                            // call finish(), so the splash stays in the back stack.
                            if (is_hashtag_enabled.equals("true")){
                                intent = new Intent(SplashActivity.this, HashtagActivity.class);
                                startActivity(intent);
                            }
                            else if (is_maintenance.equals("true")){
                                intent = new Intent(SplashActivity.this, ExtrasActivity.class);
                                intent.putExtra("type", "maintenance");
                                startActivity(intent);
                                finish();
                            }
                            else if (version.equals("1.0")){

                                if (notice.isEmpty()) {
                                    notice = "";
                                }

                                intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("notice", notice);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                // The splash is not finished here, so returning from the update
                                // screen shows it without the spinner or the label.
                                progressBar.setVisibility(View.GONE);
                                checkUpdate.setVisibility(View.GONE);
                                intent = new Intent(SplashActivity.this, ExtrasActivity.class);
                                intent.putExtra("type", "update");
                                intent.putExtra("update_url", update_url);
                                intent.putExtra("update_type", update_type);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                checkUpdate.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.error_network));
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // pick close or retry.
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.close_app),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends the whole process, not just this screen.
                                System.exit(0);
                            }
                        });

                builder.setNegativeButton(getString(R.string.try_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // These are the same views that progressBar and checkUpdate hold,
                                // shown again after the error handler hid them.
                                findViewById(R.id.splashProgress).setVisibility(View.VISIBLE);
                                findViewById(R.id.checkUpdate).setVisibility(View.VISIBLE);

                                try {
                                    // Each retry builds a new request on the same queue. If it
                                    // fails again, this dialog appears again.
                                    getAppSettings();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Created once with the application context; every later retry adds to this same queue.
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        // The timeout is in milliseconds and allows one retry. Volley adds timeout × multiplier on
        // each retry, so the retry waits 20,000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets cancelAll(this) in onDestroy drop this request if it is still pending.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // The default behaviour finishes the splash, after which onDestroy cancels the delayed
        // fetch and queued requests.
        super.onBackPressed();

    }

    /**
     * The suppression covers the ANDROID_ID read into deviceId below.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logo_holder = findViewById(R.id.imgLogo);
        text_holder = findViewById(R.id.txtLogo);
        // Both start hidden, and onPause hides them again each time the screen leaves the
        // foreground.
        logo_holder.setVisibility(View.INVISIBLE);
        text_holder.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.splashProgress);
        checkUpdate = findViewById(R.id.checkUpdate);
        // Two instances are loaded from the same resource, so the logo and the text each keep
        // their own animation state; the text one starts 200 ms later in onResume.
        anim_logo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_info_popup);
        anim_txt = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_info_popup);

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).init();

        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The fetch waits 2,000 ms so the splash is shown first; onDestroy removes this callback
        // if the screen closes sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAppSettings();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early neither asks for the settings nor opens a screen from its answer.
        handler.removeCallbacksAndMessages(null);
        // The queue is null when the splash closes before the delayed fetch runs.
        if (queue != null) {
            queue.cancelAll(this);
            queue.stop();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        logo_holder.setVisibility(View.INVISIBLE);
        text_holder.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        logo_holder.startAnimation(anim_logo);
        // This is a new Handler that onDestroy does not clear, which is why the callback checks
        // isFinishing before animating.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                text_holder.startAnimation(anim_txt);
            }
        }, 200);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
