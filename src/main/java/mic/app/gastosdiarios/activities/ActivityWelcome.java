/*
 * Hosts a two-page ViewPager2 whose adapter builds each page when the pager asks for it. Position
 * 0 is FragmentIntro01 and position 1 is FragmentIntro03.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentIntro01;
import mic.app.gastosdiarios.fragments.FragmentIntro03;

/**
 * First-run pages: currency and licence lookup first, then the start page that opens main.
 */
public class ActivityWelcome extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Set the pager content
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new AdapterViewPager(this));
    }

    /* ADAPTER CLASS */

    public static class AdapterViewPager extends FragmentStateAdapter {

        /**
         * A private constructor means only code inside ActivityWelcome can create this adapter.
         */
        private AdapterViewPager(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Every position other than 0 gets FragmentIntro03; because of the item count below,
            // that is only position 1.
            return position == 0 ? new FragmentIntro01() : new FragmentIntro03();
        }

        @Override
        public int getItemCount() {
            // Raising this count alone would give extra pages that all repeat FragmentIntro03.
            return 2;
        }
    }
}
