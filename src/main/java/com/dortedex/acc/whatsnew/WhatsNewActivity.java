/*
 * Screen that hosts the what's-new fragment: onCreate sets the layout and adds the fragment once,
 * other code opens the screen through startActivity, and the got-it handler closes it.
 */
package com.dortedex.acc.whatsnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.R;

public class WhatsNewActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_whats_new);

    showFragment();
  }

  public static void startActivity(Context context) {
    Intent intent = new Intent(context, WhatsNewActivity.class);
    context.startActivity(intent);
  }

  public void onGotItButtonClicked(View view) {
    finish();
  }

  private void showFragment() {
    // After recreation the fragment manager has already restored the tagged fragment, so the tag
    // check keeps a second copy out of the container.
    if (getFragmentManager().findFragmentByTag(WhatsNewFragment.FRAGMENT_TAG) == null) {
      WhatsNewFragment mainFragment = new WhatsNewFragment();
      getFragmentManager().beginTransaction().add(R.id.whats_new_fragment_container,
          mainFragment, WhatsNewFragment.FRAGMENT_TAG).commit();
    }
  }
}
