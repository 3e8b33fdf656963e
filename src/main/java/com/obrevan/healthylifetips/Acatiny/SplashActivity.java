package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;

import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;

/**
 * Shows the splash layout for three seconds, then opens the home screen or the drawer screen,
 * depending on AppConfig.hasHomeScreen.
 */
public class SplashActivity extends FragmentActivity
{
    private Context context = this;

  private void startLaunchTimer(final int[] imageIds)
 {
      Thread timer = new Thread()
      {
           @Override
           public void run()
         {
              try
              {
                    // The wait runs on a separate thread so the UI thread is not blocked. If the
                    // thread is interrupted, the wait ends early and the finally block still
                    // starts the next screen unless the splash is destroyed.
                    sleep(3000);
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
              finally
             {
                  // A splash that was left or recreated during the wait starts nothing.
                  if (isDestroyed())
                      return;
                  Intent intent;
                  if (AppConfig.hasHomeScreen)
                  intent = new Intent(SplashActivity.this, MainActivity.class);
                  else
                  intent = new Intent(SplashActivity.this, NavDrawerActivity.class);
                  // NEW_TASK is combined with CLEAR_TOP, so an existing instance of the target in
                  // the task drops any activities above it.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                           | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                 // Finishing removes the splash, so back from the next screen does not return
                 // here.
                 finish();
              }
          }
      };
     timer.start();
      }

   // onCreate------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.uhblf);
        context = this;
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        startLaunchTimer(new int[]
      {
            R.drawable.img1, R.drawable.img2, R.drawable.img3,
           R.drawable.img4, R.drawable.img5, R.drawable.img6, R.drawable.img7
      , R.drawable.img8, R.drawable.img9});
   }
  }
