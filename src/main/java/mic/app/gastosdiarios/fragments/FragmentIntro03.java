/*
 * Shows the last intro screen: an animated start button that, on its first tap, finishes the intro
 * and opens the main app. A tap disables the button, swaps in a rotating wait image and saves the
 * intro flags. After one second on the main thread, it schedules the daily reminder and launches
 * ActivityMain, finishing the host activity. onResume and onPause start and stop the button
 * animation while the screen is visible.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.AlarmNotification;

public class FragmentIntro03 extends Fragment {

  private static final String TAG = "FRAGMENT_INTRO";

  private Context context;
  private Activity activity;
  private Animation animationWait;
  private AnimationDrawable animationPush;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host context is cast to Activity once here; startActivityMain later uses it to build the
    // intent and to finish itself.
    activity = (Activity) context;
    this.context = context;
  }

  @Override
  public View onCreateView(
          @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_intro_03, container, false);

    // The drawable must be an animation list, otherwise the cast throws ClassCastException.
    animationPush = (AnimationDrawable)
            ContextCompat.getDrawable(context, R.drawable.animation_start_button);
    animationWait = AnimationUtils.loadAnimation(context, R.anim.rotate);

    ImageView imageButton = view.findViewById(R.id.imageButton);
    imageButton.setImageDrawable(animationPush);

    imageButton.setOnClickListener(v ->
            onStartButtonClick(imageButton, v));

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The frame animation runs only while the fragment is resumed; the drawable is attached in
    // onCreateView, so onResume can start it safely.
    animationPush.stop();
  }

  @Override
  public void onResume() {
    super.onResume();
    animationPush.start();
  }

  // Guarda las preferencias una vez aceptar esta información.
  private void savePreferences() {

    // Two separate edits, each applied asynchronously, write first_open=false and
    // tour_add_expense=true into the private store_values file.
    SharedPreferences store = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = store.edit();
    editor.putBoolean("first_open", false).apply();

    editor = store.edit();
    editor.putBoolean("tour_add_expense", true).apply();
  }

  // Define la hora de recordatorio y abre la aplicación principal.
  private void scheduleAlarmAndStartMain() {

    // Programa la alarma de recordatorio a las 20:30.
    new AlarmNotification(context, false).set(20, 30);

    // Inicia la actividad principal.
    try {
      // Fragment.startActivity throws IllegalStateException if the fragment is no longer attached,
      // which can happen when the user leaves during the one-second delay.
      startActivityMain();
    } catch (IllegalStateException e) {
      Log.e(TAG, "error: " + e.getMessage());
    }
  }

  // Evento al hacer clic en el botón para terminar el formulario y empezar a usar la app.
  private void onStartButtonClick(ImageView imageButton, View view) {

    // One tap starts the app once: a second tap during the delay does nothing.
    imageButton.setEnabled(false);
    imageButton.setImageResource(R.drawable.wait_button);
    imageButton.startAnimation(animationWait);

    // Preferences are saved right away on tap, not after the delay, so they are stored even if the
    // delayed launch fails.
    savePreferences();

    // Posts to the main looper, so the alarm and launch run on the UI thread 1000 ms after the
    // tap.
    new Handler(Looper.getMainLooper())
            .postDelayed(this::scheduleAlarmAndStartMain, 1000);
  }

  // Abre la actividad principal.
  private void startActivityMain() {

    Intent intent = new Intent(activity, ActivityMain.class);
    // CLEAR_TOP plus finish() removes the intro host, so Back from the main screen does not return
    // to it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);

    activity.finish();
  }
}
